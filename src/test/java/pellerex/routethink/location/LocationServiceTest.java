/*
 * Drives LocationService's observable through Robolectric's shadow LocationManager. Each test
 * subscribes, idles the main looper, then feeds fixes with simulateLocation and checks which
 * latitudes reach the subscriber. The first test covers GPS winning, network fixes being held
 * while GPS is active, the held fix being released once GPS goes quiet, and dispose. The second
 * runs several streams over the same providers, including one that ends inside its callback and is
 * then subscribed again. The last expects a SecurityException when fine location is denied.
 */
package pellerex.routethink.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/** Locations streamed from the GPS and network providers, with the network as fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationServiceTest {

    /**
     * This is the shadow of the application's LocationManager; setUp enables both providers so
     * that a stream can listen to each of them.
     */
    private ShadowLocationManager locationManager;
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both permissions are granted for every test; the permission test denies the fine one
        // again afterwards.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Builds a fix in which only the latitude varies, so each received fix can be told apart by
     * that value alone.
     */
    private static Location at(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(25.6);
        // Wall-clock and elapsed times both follow SystemClock, which the looper's idleFor moves
        // forward, so each later fix carries later times.
        location.setTime(1_700_000_000_000L + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void feed(String provider, double latitude) {
        // Providers were asked for one update a second at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        locationManager.simulateLocation(at(provider, latitude));
        // Runs the callbacks posted to the main looper, so the subscriber has seen the fix before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsFixesWinAndNetworkFillsInWhenGpsGoesQuiet() {
        List<Double> received = new ArrayList<>();
        Disposable stream = new LocationService(context).createNewActiveLocationObservable()
                .subscribe(location -> received.add(location.getLatitude()));
        // Lets any setup the subscription posted to the main looper run before the first fix is
        // fed.
        shadowOf(Looper.getMainLooper()).idle();

        feed(LocationManager.NETWORK_PROVIDER, -33.1); // no GPS fix yet: network passes
        feed(LocationManager.GPS_PROVIDER, -33.2);
        feed(LocationManager.NETWORK_PROVIDER, -33.3); // GPS has a fix: held back
        // -33.3 is missing at this point because a GPS fix arrived only 1.5 s before it.
        assertEquals(List.of(-33.1, -33.2), received);
        // After six quiet seconds the held -33.3 is emitted, and the next network fix, -33.4, then
        // passes straight through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // GPS silent: the held one comes out
        feed(LocationManager.NETWORK_PROVIDER, -33.4);

        assertEquals(List.of(-33.1, -33.2, -33.3, -33.4), received);

        // Disposing removes the stream, so the GPS fix fed afterwards leaves the count at four.
        stream.dispose();
        feed(LocationManager.GPS_PROVIDER, -33.5);
        assertEquals(4, received.size());
    }

    @Test
    public void aOneFixStreamEndsBesideAnotherAndCanBeSubscribedAgain() {
        LocationService service = new LocationService(context);
        Observable<Location> oneFix = service.createNewActiveLocationObservable();
        List<Double> received = new ArrayList<>();
        // take(1) ends this subscription after its first fix, while the other two subscriptions
        // keep listening.
        oneFix.take(1).subscribe(location -> received.add(location.getLatitude()));
        service.createNewActiveLocationObservable().subscribe();
        service.createNewActiveLocationObservable().subscribe(); // a third keeps the loop going after the first leaves
        shadowOf(Looper.getMainLooper()).idle();

        feed(LocationManager.GPS_PROVIDER, -33.1); // the first stream ends inside the callback
        // A new subscription to the same observable first receives the last known fix, -33.1, and
        // then -33.2 from the next feed.
        oneFix.subscribe(location -> received.add(location.getLatitude()));
        feed(LocationManager.GPS_PROVIDER, -33.2);

        assertEquals(List.of(-33.1, -33.1, -33.2), received); // the last known fix, then a fresh one
    }

    @Test(expected = SecurityException.class)
    public void streamingNeedsTheLocationPermissions() {
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // blockingFirst subscribes on the test thread, so the SecurityException surfaces here, as
        // the expected attribute requires.
        new LocationService(context).createNewActiveLocationObservable().blockingFirst();
    }
}
