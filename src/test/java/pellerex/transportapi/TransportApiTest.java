/*
 * Exercises TransportApi, as TransportApiFactory builds it, against a TransitServer started before
 * each test and closed after it; the server's URLs replace the base URLs in ClientSettings. Each
 * test blocks on the returned reactive result with blockingGet and checks domain objects parsed
 * from the server's fixed data. Those checks cover journey planning, lookups by id, stop, line,
 * timetable, agency, fare and alert queries, and Java serialisation of a ServiceAlert. The later
 * tests cover tokens: one shared token across api instances, replacement after expiry, HTTP 401
 * after revocation, and no token at all for a wrong secret.
 */
package pellerex.transportapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.client.TransportApiFactory;
import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;
import pellerex.transportapi.domain.Agency;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.EntitySelector;
import pellerex.transportapi.domain.FareProduct;
import pellerex.transportapi.domain.FareProductId;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Journey;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.LineTimetable;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.StopTimetable;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.filters.BoundingCircle;
import pellerex.transportapi.models.WaypointModel;
import pellerex.transportapi.queries.AgencyQuery;
import pellerex.transportapi.queries.FareProductQuery;
import pellerex.transportapi.queries.JourneyQuery;
import pellerex.transportapi.queries.LineQuery;
import pellerex.transportapi.queries.LineTimetableQuery;
import pellerex.transportapi.queries.ServiceAlertQuery;
import pellerex.transportapi.queries.StopQuery;
import pellerex.transportapi.queries.StopTimetableQuery;
import stubs.transit.TransitServer;

/**
 * The transport client's jobs, through TransportApiFactory against the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportApiTest {
    /** Monday 14 December 2026, 08:00 in the data set's time zone. */
    private static final Instant MORNING = new DateTime(2026, 12, 14, 8, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant();
    /**
     * Point takes longitude and then latitude, the same order as the GeoJSON coordinates array
     * read in the last test.
     */
    private static final Point NEAR_KINGS_BEACH = new Point(25.6372, -33.9742);
    private static final Point NEAR_NORTH_END = new Point(25.6048, -33.9452);

    /**
     * A new server for each test means its issued-token count and its token state belong to that
     * test alone.
     */
    private TransitServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TransitServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // @After runs even when a test fails, so the server is always closed before the next test
        // starts a new one.
        server.close();
    }

    /** Settings as the app makes them, with the base addresses pointed at the stand-in. */
    private ClientSettings settings(String secret) {
        // The client id comes from the app's resources, while the secret is a parameter so that
        // one test can pass a wrong one.
        final ClientSettings settings = new ClientSettings(context.getString(R.string.tapi_client_id), secret);
        // All three base URLs point at the local server, so none of the client's requests goes
        // anywhere else.
        settings.identityUrl = server.identityUrl();
        settings.platformUrl = server.platformUrl();
        settings.routeThinkUrl = server.routeThinkUrl();
        return settings;
    }

    private TransportApi api() {
        // Uses the app's own secret resource, which the server accepts.
        return TransportApiFactory.createTransportApi(context, settings(context.getString(R.string.tapi_client_secret)));
    }

    private Journey planMorningJourney(TransportApi api) {
        // Plans a trip between the two points that departs no earlier than MORNING, and waits for
        // the journey on the test thread.
        return api.getJourney(new JourneyQuery(NEAR_KINGS_BEACH, NEAR_NORTH_END).whereDepartingAfter(MORNING)).blockingGet();
    }

    private static List<String> names(List<Stop> stops) {
        final List<String> names = new ArrayList<>();
        for (Stop s : stops) names.add(s.name);
        return names;
    }

    @Test
    public void plansARideOnTheNextBusAndAWalk() {
        final Journey journey = planMorningJourney(api());

        // The first itinerary is a walk, bus and walk ride; the second is a single walking leg
        // that arrives later.
        assertEquals(2, journey.itineraries.size());
        final Itinerary ride = journey.itineraries.get(0);
        assertTrue(ride.legs.get(0) instanceof WalkingLeg);
        final TransitLeg bus = (TransitLeg) ride.legs.get(1);
        // getUnderlyingValue gives the raw id string that the LineId wraps.
        assertEquals("B1", bus.getLine().id.getUnderlyingValue());
        // Boarding and alighting are the transit leg's first and last waypoints, which are both
        // stop waypoints here, so the casts hold.
        final StopWaypoint board = (StopWaypoint) bus.getFirstWaypoint();
        final StopWaypoint alight = (StopWaypoint) bus.getLastWaypoint();
        assertEquals("Kings Beach", board.getStop().name);
        assertEquals("North End", alight.getStop().name);
        // the 08:00 from Humewood Beach reaches Kings Beach at 08:04, North End at 08:15
        assertEquals(MORNING.plus(4 * 60_000L), board.getDepartureTime());
        assertEquals(MORNING.plus(15 * 60_000L), alight.getArrivalTime());
        assertTrue(ride.legs.get(2) instanceof WalkingLeg);
        // The departure bound applies to the whole itinerary, so even the opening walk starts no
        // earlier than MORNING.
        assertFalse(ride.departureTime.isBefore(MORNING));

        final Itinerary walk = journey.itineraries.get(1);
        assertEquals(1, walk.legs.size());
        // The walking-only option arrives later than the bus ride, which is why it is listed
        // second.
        assertTrue(walk.arrivalTime.isAfter(ride.arrivalTime));
    }

    @Test
    public void fetchesAJourneyAndAnItineraryByTheirIds() {
        final TransportApi api = api();
        final Journey planned = planMorningJourney(api);
        final Itinerary ride = planned.itineraries.get(0);

        // Looking up the planned journey's id returns the same journey, so the server keeps
        // journeys after planning them.
        final Journey fetched = api.getJourney(planned.id).blockingGet();
        final Itinerary itinerary = api.getItinerary(planned.id, ride.id).blockingGet();

        assertEquals(planned.id, fetched.id);
        assertEquals(ride.arrivalTime, fetched.itineraries.get(0).arrivalTime);
        assertEquals(ride.id, itinerary.id);
        // Three legs, walk, bus and walk, as in the planning test.
        assertEquals(3, itinerary.legs.size());
    }

    @Test
    public void findsStopsNearAPointNearestFirst() {
        // Only three stops lie within the radius of 700, and the assertion fixes their order as
        // nearest first.
        final ImmutableList<Stop> stops = api().getStops(new StopQuery()
                .withinBoundingCircle(new BoundingCircle(new Point(25.6230, -33.9605), 700))).blockingGet();

        assertEquals(ImmutableList.of("Market Square", "Central Station", "Donkin Reserve"), names(stops));
    }

    @Test
    public void findsStopsServingALineAndOneStopById() {
        final TransportApi api = api();
        final ImmutableList<Stop> stops = api.getStops(new StopQuery()
                .whereServingOneOfTheFollowingLines(ImmutableList.of(new LineId("B2")))).blockingGet();
        final Stop stop = api.getStop(new StopId("S06")).blockingGet();

        assertEquals(ImmutableList.of("Greenacres", "Walmer", "Mill Park", "Newton Park", "Cape Road"), names(stops));
        assertEquals("Greenacres", stop.name);
        // modes is a list; a stop served only by buses holds Mode.Bus alone.
        assertEquals(ImmutableList.of(Mode.Bus), stop.modes);
    }

    @Test
    public void listsDeparturesFromAStopInATimeRange() {
        // 150 * 60_000 ms is two and a half hours, so hourly departures from MORNING fall at 0, 60
        // and 120 minutes, three in all.
        final ImmutableList<StopTimetable> departures = api().getStopTimetables(new StopTimetableQuery(new StopId("S12"))
                .withEarliestArrivalTime(MORNING).withLatestArrivalTime(MORNING.plus(150 * 60_000L))
                .showOnlyDepartures()).blockingGet();

        // hourly trains; Swartkops ends the outbound trips, so only the inbound ones leave it
        assertEquals(3, departures.size());
        assertEquals(MORNING, departures.get(0).getDepartureTime());
        // getVehicle and getHeadsign both return Optionals, and get() would throw if either were
        // absent, so this line also checks that both are present.
        assertEquals("Central Station", departures.get(0).getVehicle().get().getHeadsign().get());
    }

    @Test
    public void findsLinesALineAndItsTimetable() {
        final TransportApi api = api();
        // Line is written fully qualified here; it is the same class as the imported Line.
        final ImmutableList<pellerex.transportapi.domain.Line> rail = api.getLines(new LineQuery().whereOneOfTheFollowingModes(Mode.Rail)).blockingGet();
        final pellerex.transportapi.domain.Line b1 = api.getLine(new LineId("B1")).blockingGet();
        // Asks for B1 trips between S02 and S05 that depart within the hour after MORNING
        // (3600_000 ms); each returned trip holds four waypoints.
        final ImmutableList<LineTimetable> trips = api.getLineTimetables(new LineTimetableQuery(new LineId("B1"))
                .afterDepartureFrom(new StopId("S02")).beforeArrivalAt(new StopId("S05"))
                .whereDepartingAfter(MORNING).whereDepartingBefore(MORNING.plus(3600_000L))).blockingGet();

        // An empty LineQuery returns every line, three in all, whereas an empty StopQuery is
        // rejected, as a later test shows.
        assertEquals(3, api.getLines(new LineQuery()).blockingGet().size());
        assertEquals(1, rail.size());
        assertEquals("R1", rail.get(0).id.getUnderlyingValue());
        assertEquals("Beachfront - Greenacres", b1.name.get());
        assertEquals(3, trips.size());
        assertEquals(4, trips.get(0).waypoints.size());
        // The first trip leaves S02 four minutes after MORNING.
        assertEquals(MORNING.plus(4 * 60_000L), trips.get(0).waypoints.get(0).getDepartureTime());
    }

    @Test
    public void aSelectorOfAnAgencysModeSelectsItsLinesOfThatMode() {
        final Line b1 = api().getLine(new LineId("B1")).blockingGet();

        // The selector is built from an agency id, three absent filters and a mode; B1 is selected
        // with the bus mode but not with rail, so the mode filter is checked against the line.
        assertTrue(new EntitySelector(new AgencyId("ALGOABUS"), Optional.absent(), Optional.absent(),
                Optional.absent(), Optional.of(Mode.Bus)).isSelected(b1));
        assertFalse(new EntitySelector(new AgencyId("ALGOABUS"), Optional.absent(), Optional.absent(),
                Optional.absent(), Optional.of(Mode.Rail)).isSelected(b1));
    }

    @Test
    public void findsAgenciesInAnAreaAndOneById() {
        final TransportApi api = api();
        // Only one agency has service within this circle of radius 500.
        final ImmutableList<Agency> nearSwartkops = api.getAgencies(new AgencyQuery()
                .withinBoundingCircle(new BoundingCircle(new Point(25.6000, -33.8680), 500))).blockingGet();
        final Agency bus = api.getAgency(new AgencyId("ALGOABUS")).blockingGet();

        assertEquals(1, nearSwartkops.size());
        assertEquals("Bay Rail", nearSwartkops.get(0).getName());
        assertEquals("Algoa Bus", bus.getName());
    }

    @Test
    public void listsFareProductsAndOneById() {
        final TransportApi api = api();
        // withLimit(2) caps the list at two products even though more exist.
        final ImmutableList<FareProduct> products = api.getFareProducts(new FareProductQuery().withLimit(2)).blockingGet();
        final FareProduct single = api.getFareProduct(new FareProductId("BAYRAIL-SINGLE")).blockingGet();

        assertEquals(2, products.size());
        assertEquals("Single ticket", single.getName());
        // The fare product carries a whole Agency rather than only its id, so its name can be read
        // directly.
        assertEquals("Bay Rail", single.getAgency().getName());
    }

    @Test
    public void givesTheServiceAlertsOfAnItinerary() {
        final TransportApi api = api();
        final Journey journey = planMorningJourney(api);

        final ImmutableList<ServiceAlert> alerts = api.getServiceAlerts(new ServiceAlertQuery()
                .whichAffectItinerary(journey.id, journey.itineraries.get(0).id)).blockingGet();

        assertEquals(1, alerts.size());
        assertEquals("SA-1", alerts.get(0).getId().getUnderlyingValue());
        // The header holds a list of translations, and the text of the first one is checked.
        assertEquals("Kings Beach stop moved", alerts.get(0).getHeader().getTranslations().get(0).getText());
    }

    @Test
    public void aServiceAlertIsKeptWholeThroughSerialisation() throws Exception {
        final TransportApi api = api();
        final Journey journey = planMorningJourney(api);
        final ServiceAlert alert = api.getServiceAlerts(new ServiceAlertQuery()
                .whichAffectItinerary(journey.id, journey.itineraries.get(0).id)).blockingGet().get(0);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // writeObject throws NotSerializableException unless the alert and everything it
            // references are Serializable, including its optional URL and header translations.
            out.writeObject(alert);
        }
        // readObject builds a new object graph from the bytes, so the checks below run against the
        // copy, not the original.
        final ServiceAlert copy = (ServiceAlert) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The URL survives serialisation and is compared through its string form.
        assertEquals("http://127.0.0.1/alerts/SA-1", copy.getUrl().get().toString());
        assertEquals("Kings Beach stop moved", copy.getHeader().getTranslations().get(0).getText());
    }

    @Test
    public void fetchesOneTokenAndSharesItThroughTheCache() {
        // Two separate api() instances are used, yet the server issues only one token, so the
        // token cache outlives any single TransportApi.
        api().getAgency(new AgencyId("NMBRAIL")).blockingGet();
        api().getAgency(new AgencyId("ALGOABUS")).blockingGet();

        assertEquals(1, server.tokensIssued());
    }

    @Test
    public void replacesAnExpiredCachedToken() throws Exception {
        // Tokens live one second, so after sleeping 1100 ms the cached token has expired and the
        // second call fetches a new one.
        server.setTokenLifetimeSeconds(1);
        final TransportApi api = api();
        api.getAgency(new AgencyId("NMBRAIL")).blockingGet();
        Thread.sleep(1100);
        api.getAgency(new AgencyId("NMBRAIL")).blockingGet();

        assertEquals(2, server.tokensIssued());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsEndsInAnHttp401() {
        final TransportApi api = api();
        api.getAgency(new AgencyId("NMBRAIL")).blockingGet();
        // The server now refuses the tokens it issued, while the client still treats its cached
        // token as unexpired.
        server.revokeTokens();
        try {
            api.getAgency(new AgencyId("NMBRAIL")).blockingGet();
            fail("expected an error");
        } catch (retrofit2.HttpException expected) {
            // the cached token is still valid by its expiry, so the authenticator does not retry
            assertEquals(401, expected.code());
            assertEquals(1, server.tokensIssued());
        }
    }

    @Test
    public void aWrongClientSecretEndsInAnError() {
        // These settings differ from the usual ones only in the secret.
        final TransportApi api = TransportApiFactory.createTransportApi(context, settings("not-the-secret"));
        try {
            api.getAgency(new AgencyId("NMBRAIL")).blockingGet();
            fail("expected an error");
        } catch (RuntimeException expected) {
            // The error reaches the caller wrapped, and its cause is the authenticator's exception
            // for credentials that got no token.
            assertTrue(expected.getCause() instanceof CachedIdentityTokenAuthenticator.NoCredentialsPresentException);
            assertEquals(0, server.tokensIssued());
        }
    }

    @Test
    public void anEmptyStopQueryEndsInAnError() {
        try {
            // A StopQuery with no filter gets status 400 from the server, which reaches the caller
            // as a RuntimeException whose message contains the code.
            api().getStops(new StopQuery()).blockingGet();
            fail("expected an error");
        } catch (RuntimeException expected) {
            // The assertion's message shows the actual error text whenever the check fails.
            assertTrue(String.valueOf(expected.getMessage()), expected.getMessage().contains("400"));
        }
    }

    @Test
    public void readsAStopWaypointWithStandardPickup() {
        // A plain Gson with no registered adapters reads the JSON, so the model's fields map
        // straight from the JSON names.
        final WaypointModel model = new Gson().fromJson("{\"arrivalTime\":\"2026-12-14T06:04:00Z\",\"departureTime\":\"2026-12-14T06:04:00Z\","
                + "\"pickupType\":\"Standard\",\"stop\":{\"id\":\"S02\",\"agency\":{\"id\":\"ALGOABUS\"},\"geometry\":{\"coordinates\":[25.63,-33.97]}}}", WaypointModel.class);

        assertEquals(StopWaypoint.PickUpAndDropOffBehaviour.Standard, ((StopWaypoint) model.toDomain(0)).getPickupBehaviour());
    }
}
