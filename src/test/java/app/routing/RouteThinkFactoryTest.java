package app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pellerex.kobold.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.client.TransportApiFactory;
import io.reactivex.disposables.CompositeDisposable;
import pellerex.routethink.LiveItinerary;
import pellerex.routethink.RouteThink;
import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.CompletedItineraryNavigationState;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.InIntermediateStepNavigationState;
import pellerex.routethink.domain.NavigationState;
import pellerex.routethink.domain.OffRouteNavigationState;
import pellerex.routethink.domain.OnLegNavigationState;
import pellerex.routethink.domain.RerouteAdvisory;
import pellerex.routethink.domain.TripUpdate;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Wait;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.hub.HubServer;
import stubs.transit.TransitServer;

/**
 * Live navigation as the app wires it: RouteThinkFactory's RouteThink connects to the hub
 * replacement, which follows the device's GPS locations along an itinerary planned by the transport
 * replacement. The plain Application stands in for KoboldApp, which routing does not need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteThinkFactoryTest {
    /** Monday 14 December 2026, 08:00 in the data set's time zone. */
    private static final Instant MORNING = new DateTime(2026, 12, 14, 8, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant();
    private static final Point ORIGIN = new Point(25.6405, -33.9770);
    private static final Point NEAR_NORTH_END = new Point(25.6048, -33.9452);

    private TransitServer transit;
    private HubServer hub;
    private Context context;
    private ShadowLocationManager locationManager;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        transit = TransitServer.start();
        hub = new HubServer(0, transit.baseUrl());
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        subscriptions.dispose();
        hub.close();
        transit.close();
    }

    /** Settings as the app makes them, with the servers' addresses pointed at the replacements. */
    private ClientSettings settings() {
        ClientSettings settings = new ClientSettings(context.getString(R.string.tapi_client_id), context.getString(R.string.tapi_client_secret));
        settings.identityUrl = transit.identityUrl();
        settings.platformUrl = transit.platformUrl();
        settings.routeThinkUrl = "http://127.0.0.1:" + hub.getPort() + "/routethink/";
        return settings;
    }

    /** A GPS fix at the point a fraction of the way from a to b. */
    private void moveTo(Point a, Point b, double fraction) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // one fix a second at most
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * fraction);
        location.setLongitude(a.getLongitude() + (b.getLongitude() - a.getLongitude()) * fraction);
        location.setTime(1_700_000_000_000L + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps moving (fraction by fraction, wobbling so each fix is a new place) until the hub has answered. */
    private void moveUntil(Point a, Point b, double fraction, BooleanSupplier answered) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        for (int i = 0; !answered.getAsBoolean(); i++) {
            assertTrue("the hub did not answer in time", System.currentTimeMillis() < deadline);
            moveTo(a, b, fraction + (i % 2) * 0.01);
            Thread.sleep(200);
        }
    }

    private static <T> boolean last(List<T> items, Class<?> type) {
        synchronized (items) {
            return !items.isEmpty() && type.isInstance(items.get(items.size() - 1));
        }
    }

    private Itinerary plan(ClientSettings settings) {
        return TransportApiFactory.createTransportApi(context, settings)
                .getJourney(new JourneyQuery(ORIGIN, NEAR_NORTH_END).whereDepartingAfter(MORNING)).blockingGet()
                .itineraries.get(0);
    }

    /** Built on the main thread, as the live service builds it. */
    private RouteThink routeThink(ClientSettings settings) {
        return RouteThinkFactory.createRouteThink(context, settings);
    }

    @Test
    public void liveItineraryFollowsTheDeviceAlongItsRouteThenOffItAndToTheEnd() throws Exception {
        ClientSettings settings = settings();
        Itinerary itinerary = plan(settings);
        Leg walk = itinerary.legs.get(0);
        assertTrue(walk instanceof WalkingLeg);
        assertTrue(itinerary.legs.get(1) instanceof TransitLeg);
        Point start = walk.getFirstWaypoint().getGeometry();
        Point stop = walk.getLastWaypoint().getGeometry();
        Point destination = itinerary.legs.get(itinerary.legs.size() - 1).getLastWaypoint().getGeometry();

        RouteThink routeThink = routeThink(settings);
        LiveItinerary live = routeThink.startItinerary(itinerary);
        List<NavigationState> states = Collections.synchronizedList(new ArrayList<>());
        List<Advisory> advisories = Collections.synchronizedList(new ArrayList<>());
        AtomicBoolean completed = new AtomicBoolean();
        subscriptions.add(live.getStateChanges().subscribe(states::add, Throwable::printStackTrace, () -> completed.set(true)));
        subscriptions.add(live.getAdvisories().subscribe(advisories::add));
        List<ServiceAlert> alerts = Collections.synchronizedList(new ArrayList<>());
        subscriptions.add(live.getServiceAlerts().subscribe(alerts::add));
        subscriptions.add(live.getLocations().subscribe()); // the live service listens to them, which starts GPS

        // Walking down the first leg: on that leg. The alerts on the itinerary's line come too.
        moveUntil(start, stop, 0.3, () -> last(states, OnLegNavigationState.class) && !alerts.isEmpty());
        assertEquals(walk, states.get(states.size() - 1).getCurrentStep().get());
        assertEquals("SA-1", alerts.get(0).getId().getUnderlyingValue());

        // At the stop: waiting for the bus, the step between the walk and the ride.
        moveUntil(start, stop, 1.0, () -> last(states, InIntermediateStepNavigationState.class));
        assertTrue(states.get(states.size() - 1).getCurrentStep().get() instanceof Wait);

        // Half a kilometre away from every leg: off route, and a reroute is advised.
        Point away = new Point(stop.getLongitude() + 0.006, stop.getLatitude() - 0.0045);
        moveUntil(stop, away, 1.0, () -> last(states, OffRouteNavigationState.class) && !advisories.isEmpty());
        assertEquals(RerouteAdvisory.Reason.OffRoute, ((RerouteAdvisory) advisories.get(0)).getReason());

        // At the destination the itinerary is complete and the state stream ends.
        moveUntil(away, destination, 1.0, completed::get);
        assertTrue(states.get(states.size() - 1) instanceof CompletedItineraryNavigationState);

        routeThink.close();
    }

    @Test
    public void ridingALateBusShiftsTheTimesOfTheLiveAndScheduledItineraries() throws Exception {
        ClientSettings settings = settings();
        Itinerary itinerary = plan(settings);
        TransitLeg bus = (TransitLeg) itinerary.legs.get(1);
        // A stop the bus passes on the way, and the next one.
        int middle = bus.getWaypoints().size() / 2;
        Point passing = ((StopWaypoint) bus.getWaypoints().get(middle)).getGeometry();
        Point next = ((StopWaypoint) bus.getWaypoints().get(middle + 1)).getGeometry();
        Instant plannedArrival = ((StopWaypoint) bus.getLastWaypoint()).getArrivalTime();

        RouteThink routeThink = routeThink(settings);
        LiveItinerary live = routeThink.startItinerary(itinerary);
        List<Itinerary> liveItineraries = Collections.synchronizedList(new ArrayList<>());
        List<Itinerary> scheduled = Collections.synchronizedList(new ArrayList<>());
        subscriptions.add(live.getChangesToItinerary().subscribe(liveItineraries::add));
        subscriptions.add(live.getScheduledItineraries().subscribe(scheduled::add));
        subscriptions.add(live.getLocations().subscribe());
        List<TripUpdate> busUpdates = Collections.synchronizedList(new ArrayList<>());
        subscriptions.add(routeThink.getTripUpdates(com.google.common.collect.ImmutableList.of(bus.getVehicle().getTripKey()))
                .subscribe(busUpdates::add));

        // On board, passing a stop long after its timetable (the plan is for a past morning): the
        // hub reports the trip running late, to the bus's own subscribers too, and both plans move
        // with it.
        moveUntil(passing, next, 0.2, () -> liveItineraries.size() > 1 && scheduled.size() > 1 && !busUpdates.isEmpty());
        Instant liveArrival = ((StopWaypoint) liveItineraries.get(liveItineraries.size() - 1).legs.get(1).getLastWaypoint()).getArrivalTime();
        Instant scheduledArrival = ((StopWaypoint) scheduled.get(scheduled.size() - 1).legs.get(1).getLastWaypoint()).getArrivalTime();
        assertTrue(liveArrival.isAfter(plannedArrival.plus(org.joda.time.Duration.standardHours(1))));
        assertTrue(scheduledArrival.isAfter(plannedArrival.plus(org.joda.time.Duration.standardHours(1))));

        routeThink.close();
    }

    @Test
    public void tripUpdateSubscriptionLastsAsLongAsItsStream() throws Exception {
        RouteThink routeThink = routeThink(settings());
        io.reactivex.disposables.Disposable updates = routeThink.getTripUpdates(com.google.common.collect.ImmutableList.of()).subscribe();
        long deadline = System.currentTimeMillis() + 20_000;
        while (hub.tripSubscriptionCount() == 0) {
            assertTrue("no trip update subscription reached the hub", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        // The hub counts the subscription as it answers; the stream takes it up once the answer
        // arrives, and only from then does disposing it tell the hub.
        Thread.sleep(2000);
        updates.dispose();
        while (hub.tripSubscriptionCount() > 0) {
            assertTrue("the trip update subscription was not dropped", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        routeThink.close();
    }

    @Test
    public void aHubThatIsDownAtFirstIsConnectedOnceItIsUp() throws Exception {
        ClientSettings settings = settings();
        int port = hub.getPort();
        hub.close();
        RouteThink routeThink = routeThink(settings);
        List<ConnectionEvent> events = Collections.synchronizedList(new ArrayList<>());
        subscriptions.add(routeThink.getConnectionEvents().subscribe(events::add));
        long deadline = System.currentTimeMillis() + 20_000;
        while (events.isEmpty()) {
            assertTrue("no connection attempt", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        assertEquals("a failed attempt is not followed by a connection", 1, events.size());
        assertTrue(last(events, ConnectionEvent.ConnectionFailedEvent.class));

        // The next attempt, 5 s on, finds the hub.
        hub = new HubServer(port, transit.baseUrl());
        while (!last(events, ConnectionEvent.ConnectedEvent.class)) {
            assertTrue("the hub was not reached again: " + events, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        assertEquals(2, events.size());
        routeThink.close();
    }
}
