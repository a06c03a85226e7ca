/*
 * Robolectric tests of the live directions screen and of the timers it uses. firstItinerary asks
 * the transport API for the first journey from ORIGIN to NEAR_NORTH_END after a fixed morning
 * departure. startedService builds ObreRioForegroundService, registers its binder for its
 * component and loads the itinerary into its fields, and openScreen adds ObreRioFragment to a
 * LiveNavigationHostTest.Host that binds to that service. The banner test instead runs the full
 * app flow against a HubServer, moving the reported location with moveUntil until each expected
 * marker or banner appears. The timer test drives MinuteTicker and PeriodicTask directly.
 */
package com.pellerex.kobold.ui.obrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;
import com.pellerex.kobold.service.ObreRioForegroundService;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsFragment;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.client.TransportApiFactory;
import app.kobold.LiveNavigationHostTest;
import app.location.Coordinate;
import app.location.Stop2;
import app.map.MinuteTicker;
import app.map.PeriodicTask;
import app.messaging.payload.ConnectionEventMessage;
import app.messaging.payload.FeedMessage;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.hub.HubServer;
import stubs.transit.TransitServer;
import stubs.transit.TransportPlatformRule;

/**
 * The live directions screen shows the steps of the itinerary the live service follows, as they
 * reach the host's ObreRioViewModel through LiveNavigationHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ObreRioFragmentTest {
    /**
     * The rule wraps every test in this class and sets up the transport platform the itinerary
     * queries depend on.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Point takes longitude first and latitude second, as shown by the getters used on these
     * points below.
     */
    private static final Point ORIGIN = new Point(25.6405, -33.9770);
    private static final Point NEAR_NORTH_END = new Point(25.6048, -33.9452);

    /** Fixes about the point a fraction of the way from a to b, each a new place, until shown. */
    private static void moveUntil(Point a, Point b, double fraction, BooleanSupplier shown) throws InterruptedException {
        // The deadline is forty seconds overall. Each round sends one fix and sleeps 200 ms, so
        // roughly 200 fixes are sent before the assert fails.
        long deadline = System.currentTimeMillis() + 40_000;
        for (int i = 0; !shown.getAsBoolean(); i++) {
            assertTrue("the hub's state did not reach the screen in time", System.currentTimeMillis() < deadline);
            // Odd rounds add 0.01, so consecutive fixes alternate between two nearby points. With
            // a fraction of 0.3, the fixes land 30% and 31% of the way from a to b.
            double f = fraction + (i % 2) * 0.01;
            // Latitude and longitude are interpolated separately and linearly in degrees, so a
            // fraction of 1.0 lands exactly on b.
            AppStart.locate(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
            Thread.sleep(200);
        }
    }

    /** The stand-in's first itinerary from near Kings Beach to near North End after 8:00. */
    private static Itinerary firstItinerary(ClientSettings settings) {
        // blockingGet makes the query synchronous on the test thread, and get(0) throws if no
        // itinerary comes back.
        return TransportApiFactory.createTransportApi(RuntimeEnvironment.getApplication(), settings)
                .getJourney(new JourneyQuery(ORIGIN, NEAR_NORTH_END)
                        .whereDepartingAfter(new DateTime(2026, 12, 14, 8, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant()))
                .blockingGet().itineraries.get(0);
    }

    /** The live service once it has started the itinerary, bound for any host. */
    private static ObreRioForegroundService startedService(Itinerary itinerary) {
        Application app = RuntimeEnvironment.getApplication();
        ObreRioForegroundService service = Robolectric.buildService(ObreRioForegroundService.class).create().get();
        // Robolectric returns this service's own binder to any bindService call for its component,
        // so a host that binds gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObreRioForegroundService.class), service.onBind(new Intent()));
        // Both the scheduled and the latest itinerary are set and the navigation state is reset to
        // unknown. This gives the state of a service that has just begun following the itinerary.
        service.scheduledItinerary = itinerary;
        service.latestItinerary = itinerary;
        service.navigationState = NavigationState.unknown;
        return service;
    }

    /** The live directions screen alone, on a host that binds to the service. */
    private static LiveNavigationHostTest.Host openScreen() {
        // setup() takes the host through create, start and resume before the fragment is added.
        LiveNavigationHostTest.Host host = Robolectric.buildActivity(LiveNavigationHostTest.Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist once this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ObreRioFragment()).commitNow();
        return host;
    }

    @Test
    public void theScreensClockAndTheServicesPingKeepNoThreadOnceStoppedAndStartAgain() throws Exception {
        // Both timers share one counter, and the waits below check only the total, not which timer
        // ticked.
        AtomicInteger ticks = new AtomicInteger();
        MinuteTicker clock = new MinuteTicker() {
            @Override public void onTick(long currentTimeMs) { ticks.incrementAndGet(); }
        };
        PeriodicTask ping = new PeriodicTask(50) {
            @Override public void onTick() { ticks.incrementAndGet(); }
        };
        // Reflection reads MinuteTicker's private scheduler so its pool size can be checked;
        // renaming that field breaks this test.
        Field scheduler = MinuteTicker.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ScheduledThreadPoolExecutor clockThreads = (ScheduledThreadPoolExecutor) scheduler.get(clock);

        clock.start();
        ping.start(true);
        AppStart.await("both ticked", () -> ticks.get() >= 3);
        clock.stop();
        ping.stop();
        // A pool size of zero after stop means the worker threads have ended rather than sitting
        // idle.
        AppStart.await("their threads ended", () -> clockThreads.getPoolSize() == 0 && ping.executor.getPoolSize() == 0);

        // The count is taken after stopping, so ticks from the first run are excluded, and at
        // least two new ticks are then required.
        int before = ticks.get();
        clock.start();
        ping.start(false);
        AppStart.await("both ticked again", () -> ticks.get() > before + 1);
        // The timers are stopped again so no thread outlives the test.
        clock.stop();
        ping.stop();
    }

    @Test
    public void theHubsStatesReachTheScreenOneBannerAtATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These settings use the client credentials from resources without overriding identityUrl
        // or platformUrl, unlike showsTheStepsOfTheStartedItinerary.
        Itinerary itinerary = firstItinerary(new ClientSettings(
                app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret)));
        // These are the geometries of the first leg's ends, walked along below. The second leg is
        // cast to TransitLeg, so the itinerary must begin walk then ride.
        Point start = itinerary.legs.get(0).getFirstWaypoint().getGeometry();
        Point stop = itinerary.legs.get(0).getLastWaypoint().getGeometry();
        TransitLeg bus = (TransitLeg) itinerary.legs.get(1);
        // This is the second-to-last waypoint of the bus leg, and the cast requires it to be a
        // stop waypoint.
        Point beforeLast = ((StopWaypoint) bus.getWaypoints().get(bus.getWaypoints().size() - 2)).getGeometry();
        StopWaypoint last = (StopWaypoint) bus.getLastWaypoint();
        // The hub is closed in the finally block so it shuts down even when an assert fails.
        HubServer hub = new HubServer(HubServer.DEFAULT_PORT, HubServer.DEFAULT_TRANSPORT_URL);
        try {
            AppStart.locationOn();
            MainActivity activity = AppStart.launch();
            // This opens the details of this itinerary, with origin and destination built from the
            // same two points used for the query.
            activity.findNavController().navigate(R.id.nav_itineraryDetailsFragment, ItineraryDetailsFragment.createArguments(itinerary,
                    new Stop2(new Coordinate(ORIGIN.getLatitude(), ORIGIN.getLongitude()), 4),
                    new Stop2(new Coordinate(NEAR_NORTH_END.getLatitude(), NEAR_NORTH_END.getLongitude()), 4)));
            AppStart.idle();
            activity.findViewById(R.id.itineraryDetails_startObreRioButton).performClick();
            AppStart.idle();
            // The app started the live directions service; Robolectric keeps the start without its
            // extras, so it is handed on with the itinerary the app follows.
            assertEquals(ObreRioForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // The test delivers the start command itself, passing the itinerary the activity
            // recorded in navigatedItinerary, with flags 0 and start id 1.
            AppStart.liveDirections.onStartCommand(new Intent(app, ObreRioForegroundService.class)
                    .putExtra(ObreRioForegroundService.EXTRA_ITINERARY, activity.navigatedItinerary.get()), 0, 1);
            View decor = activity.getWindow().getDecorView();

            // Walking down the first leg: its card is marked as the current step.
            moveUntil(start, stop, 0.3, () -> {
                // The walking start dot must exist and carry the primary colour; the null check
                // covers the card not being drawn yet.
                View dot = activity.findViewById(R.id.obreRio_walkingStart_dotIndicatorView);
                return dot != null && ((ColorDrawable) dot.getBackground()).getColor() == app.getColor(R.color.primaryColour);
            });

            // The toolbar's title, the arrival time, is white on its blue.
            androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.obreRio_toolbar);
            // The title's text view is found by the title's own text, and its colour is then
            // compared.
            assertEquals(app.getColor(R.color.onPrimaryColorPrimary), AppStart.findText(toolbar, toolbar.getTitle().toString()).getCurrentTextColor());

            // Half a kilometre from every leg: off route.
            String offRoute = app.getString(R.string.obreRio_topBanner_reroute_offroute);
            // The point is 0.006° of longitude east and 0.0045° of latitude south of the walk's
            // end. At about 34° south that is roughly 550 m east and 500 m south.
            Point away = new Point(stop.getLongitude() + 0.006, stop.getLatitude() - 0.0045);
            // A fraction of 1.0 sends fixes at the away point and, on odd rounds, 1% beyond it.
            moveUntil(stop, away, 1.0, () -> AppStart.findText(decor, offRoute) != null);

            // On the bus, past the stop before the last: the banner to get off takes the place of
            // the off-route one.
            String getOff = app.getString(R.string.obreRio_notification_getOffAtNextStop_message, last.getStop().getName());
            // The fixes fall 20% and 21% of the way from the second-to-last stop to the last one.
            moveUntil(beforeLast, last.getGeometry(), 0.2, () -> AppStart.findText(decor, getOff) != null);
            assertNull(AppStart.findText(decor, offRoute));
            // Exactly one child must be in the banner container, so the get-off banner has
            // replaced the off-route one rather than stacking on it.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.obreRio_bannerContainerView)).getChildCount());

            // The connection closes: the live screen shows its offline notice, which goes with the
            // live screen when the user leaves it for the itinerary's details.
            AppStart.liveDirections.broadcast(new ConnectionEventMessage(new ConnectionEvent.ClosedEvent()).getMessage());
            AppStart.idle();
            assertTrue(AppStart.seen(AppStart.findText(decor, "OFFLINE :(")));
            // Up is found among the toolbar's children by type, and every ImageButton child is
            // clicked.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                    toolbar.getChildAt(i).performClick(); // Up
                }
            }
            AppStart.idle();
            assertEquals(R.id.nav_itineraryDetailsFragment, activity.findNavController().getCurrentDestination().getId());
            assertNull(AppStart.findText(decor, "OFFLINE :("));
        } finally {
            // The live service is destroyed before the hub closes, whether or not the test passed.
            AppStart.liveDirections.onDestroy();
            hub.close();
        }
    }

    @Test
    public void showsTheStepsOfTheStartedItinerary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local TransitServer serves this one query and is closed before the screen opens, so
        // the screen works only from the service's fields.
        TransitServer transit = TransitServer.start();
        Itinerary itinerary;
        try {
            ClientSettings settings = new ClientSettings(app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret));
            // Both URLs point the client at the local server instead of its defaults.
            settings.identityUrl = transit.identityUrl();
            settings.platformUrl = transit.platformUrl();
            itinerary = firstItinerary(settings);
        } finally {
            transit.close();
        }

        // The live service once it has started the itinerary: walk, wait, ride, walk.
        startedService(itinerary);
        // The service's binder is registered first, so the host binds to that service when the
        // screen opens.
        LiveNavigationHostTest.Host host = openScreen();
        shadowOf(Looper.getMainLooper()).idle(); // the map comes up, then the cards are filled

        RecyclerView cards = host.findViewById(R.id.obreRio_recyclerView);
        // The screen shows one card per step of the itinerary.
        assertEquals(itinerary.getSteps().size(), cards.getAdapter().getItemCount());
        // The first card: walk to the stop where the bus is boarded.
        StopWaypoint boarding = (StopWaypoint) itinerary.legs.get(1).getFirstWaypoint();
        // The first card's instruction and stop name must match the first stop of the second leg,
        // where the bus is boarded.
        assertEquals(host.getString(R.string.obreRio_stepInstruction_walkToStop),
                ((TextView) cards.findViewById(R.id.obreRio_walkingStart_walkingInstruction)).getText().toString());
        assertEquals(boarding.getStop().getName(),
                ((TextView) cards.findViewById(R.id.obreRio_walkingStart_stopWalkingToName)).getText().toString());
    }

    @Test
    public void followingTheLocationKeepsTheZoomTheUserChose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Itinerary itinerary = firstItinerary(new ClientSettings(
                app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret)));
        ObreRioForegroundService service = startedService(itinerary);
        LiveNavigationHostTest.Host host = openScreen();

        // The service passes on a fix; centre-on-me zooms in on it.
        service.broadcast(new FeedMessage(new Coordinate(ORIGIN.getLatitude(), ORIGIN.getLongitude())).getMessage());
        // Centre-on-me needs a fix first, so the broadcast is processed before the button is
        // clicked.
        AppStart.idle();
        host.findViewById(R.id.obreRio_centerLocationFab).performClick();
        // idleFor moves the looper clock on by a second, so delayed camera work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapboxMap map = ((MapboxWrapperView) host.findViewById(R.id.obreRio_mapView)).mapboxMap;
        assertEquals(ObreRioFragment.FOCUS_ZOOM, map.getCameraPosition().zoom, 0.01);

        // The user zooms out; the map goes on following the next fixes at that zoom.
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        // The second fix must move the camera's target to NEAR_NORTH_END while the zoom stays at
        // 12.
        service.broadcast(new FeedMessage(new Coordinate(NEAR_NORTH_END.getLatitude(), NEAR_NORTH_END.getLongitude())).getMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NEAR_NORTH_END.getLatitude(), map.getCameraPosition().target.getLatitude(), 0.0001);
        assertEquals(12, map.getCameraPosition().zoom, 0.01);
    }
}
