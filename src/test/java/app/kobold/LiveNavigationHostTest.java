/*
 * Binds a LiveNavigationHost subclass to a real ObreRioForegroundService that Robolectric creates,
 * after setting the service's held itinerary, state and advisory fields directly. Every
 * TripEventListener callback is recorded as a short string. The shadow application maps the
 * service's component name to its binder, so the bind made in the host's onCreate reaches this
 * instance. After the main looper is idled, the order of the recorded strings shows which callback
 * each replayed payload triggered.
 */
package app.kobold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.service.ObreRioForegroundService;

import org.joda.time.Duration;
import org.joda.time.Instant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.location.Coordinate;
import app.messaging.NavigationListener;
import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.routethink.domain.RerouteAdvisory;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;

/**
 * The live service's state reaches the listeners of a LiveNavigationHost once it binds. The host is
 * the app's own class with only its navigation left out (MainActivity, its one subclass, needs the
 * home screen, which is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveNavigationHostTest {

    /**
     * Smallest concrete host: getNavController returns null, so nothing in this test may navigate.
     */
    public static final class Host extends LiveNavigationHost {
        @Override
        public NavController getNavController() {
            return null;
        }
    }

    /**
     * Builds an itinerary whose only varying part is its id, which is what the listener prints.
     * Departure is a fixed instant, arrival is 20 minutes later with a 20-minute duration, and
     * there are no extras and no legs.
     */
    private static Itinerary itinerary(String id) {
        Instant departure = new Instant(1_800_000_000_000L);
        return new Itinerary(new JourneyId("J1"), new ItineraryId(id), "journeys/J1/itineraries/" + id,
                departure, departure.plus(Duration.standardMinutes(20)), Duration.standardMinutes(20),
                Optional.absent(), ImmutableList.of());
    }

    @Test
    public void servicePayloadsReachTheHostsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ObreRioForegroundService service = Robolectric.buildService(ObreRioForegroundService.class).create().get();
        // Must be registered before setup so that the bindService call in onCreate is answered
        // with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObreRioForegroundService.class), service.onBind(new Intent()));
        // What the service has heard from the live itinerary so far.
        service.scheduledItinerary = itinerary("scheduled");
        service.latestItinerary = itinerary("live");
        service.navigationState = NavigationState.unknown;
        // A reroute advisory with reason OffRoute and no further detail; the listener casts every
        // advisory to RerouteAdvisory to print the reason.
        service.advisory = new RerouteAdvisory(RerouteAdvisory.Reason.OffRoute, Optional.absent());

        // buildActivity constructs the activity without running its lifecycle, so the listener can
        // be attached with track before onCreate binds.
        org.robolectric.android.controller.ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        List<String> heard = new ArrayList<>();
        // Each callback appends its own tag, so any unexpected callback shows up as an extra entry
        // and breaks the list equality below.
        host.get().track(new NavigationListener.TripEventListener() {
            @Override public void onFinished() { heard.add("finished"); }
            @Override public void onItinerary(@NonNull Itinerary itinerary) { heard.add("itinerary " + itinerary.getId().getUnderlyingValue()); }
            @Override public void onNavigationState(@NonNull NavigationState state) { heard.add("state " + state.getClass().getSimpleName()); }
            @Override public void onAdvisory(@NonNull Advisory advisory) { heard.add("advisory " + ((RerouteAdvisory) advisory).getReason()); }
            @Override public void onConnectionEvent(@NonNull ConnectionEvent event) { heard.add("connection"); }
            @Override public void onError(@NonNull Throwable error) { heard.add("error"); }
            @Override public void onPermissionLost() { heard.add("permission lost"); }
            @Override public void onStateEvent(@NonNull Coordinate coordinate) { heard.add("location"); }
            @Override public void onTextReceived(@NonNull String speakText) { heard.add("text"); }
            @Override public void onItineraryUpdated(@NonNull Itinerary updated) { heard.add("updated " + updated.getId().getUnderlyingValue()); }
            @Override public void onStopped() { heard.add("stopped"); }
        });
        host.setup(); // onCreate binds to the service
        // Idling the main looper delivers the service connection and then the messages the service
        // replays to the new client.
        shadowOf(Looper.getMainLooper()).idle();

        // The host bound and registered; the service replayed what it holds, each code read as its
        // own payload: code 3 the scheduled update, code 4 the live itinerary.
        assertEquals(List.of("updated scheduled", "itinerary live", "state UnknownNavigationState", "advisory OffRoute"), heard);
        // The host is the service's only registered client.
        assertEquals(1, service.getClientCount());
    }
}
