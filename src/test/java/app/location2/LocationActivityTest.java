/*
 * Launches MainActivity through AppStart and checks when and how the location reaches it. The
 * first test has permissions granted and shows that LocationUpdateService is started only after
 * the get-me-to button is tapped, and that a simulated GPS fix travels through that service into
 * the activity's LocationViewModel. The second test grants no permission and expects the tap to
 * end in a fine-location permission request instead.
 */
package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.location.Coordinate;

import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;
import com.pellerex.kobold.service.LocationUpdateService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void aScreenThatWantsTheLocationGetsItThroughTheLocationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted here, so the tap leads to the service; the second
        // test leaves them out and gets a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager locations = shadowOf(locationManager);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent intent = new Intent(app, LocationUpdateService.class);
        // Only create() is run; Robolectric records startService calls without running them, so
        // the test delivers the start command itself once the app has asked for it.
        ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class, intent).create();
        // Any bind using an intent equal to this one is answered with the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, LocationUpdateService.class), service.get().onBind(intent));

        MainActivity activity = AppStart.launch();
        // The home screen doesn't need the location; choosing where to go does.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(started -> LocationUpdateService.class.getName().equals(started.getComponent().getClassName())));
        activity.findViewById(R.id.main_getMeTo).performClick();
        // Updates start once the activity has been resumed for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedService consumes the recorded start intents in order; others are skipped
        // until the location service's, and null means it was never started.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !LocationUpdateService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue(started != null);
        // Delivers the start (flags 0, start id 1) to the built service so it begins taking fixes.
        service.startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.96);
        fix.setLongitude(25.61);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // A 5 m GPS fix stamped with the current time; AppStart.idle lets it pass through the
        // service to the view model.
        locations.simulateLocation(fix);
        AppStart.idle();

        Coordinate latest = activity.getLocationViewModel().getLatestLatLong().getValue().get();
        // Compared within 1e-9, so the coordinate must arrive unchanged.
        assertEquals(-33.96, latest.getLatitude().getValue(), 1e-9);
        assertEquals(25.61, latest.getLongitude().getValue(), 1e-9);
    }

    @Test
    public void aScreenThatWantsTheLocationAsksForThePermissionWhileLocationIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only GPS is enabled and no permission is granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MainActivity activity = AppStart.launch();
        // Launch alone asks for nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.main_getMeTo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first permission in the last request is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
