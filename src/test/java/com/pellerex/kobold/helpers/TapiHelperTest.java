/*
 * Starts a local transit server before each test and points a TransportApi client's identity,
 * platform and routing addresses at it. Each test then checks TapiHelper against the journeys and
 * lines that server returns: fare totals, leg distance, line naming and mode icons. The server is
 * closed after every test, so each test begins with one of its own.
 */
package com.pellerex.kobold.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.client.TransportApiFactory;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.TransportApi;
import pellerex.transportapi.domain.Journey;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.transit.TransitServer;

/** The itinerary screens' helpers, on a journey the transport stand-in planned. */
@RunWith(RobolectricTestRunner.class)
public class TapiHelperTest {
    /**
     * One instance per test: created in connect and closed in stop.
     */
    private TransitServer server;
    private Context context;
    private TransportApi api;

    @Before
    public void connect() throws Exception {
        server = TransitServer.start();
        context = RuntimeEnvironment.getApplication();
        // The client id and secret come from string resources, and all three URLs are replaced
        // with the local server's.
        final ClientSettings settings = new ClientSettings(context.getString(R.string.tapi_client_id),
                context.getString(R.string.tapi_client_secret));
        settings.identityUrl = server.identityUrl();
        settings.platformUrl = server.platformUrl();
        settings.routeThinkUrl = server.routeThinkUrl();
        // Created last, once settings carries all three server addresses.
        api = TransportApiFactory.createTransportApi(context, settings);
    }

    @After
    public void stop() {
        // Closing here lets the next test's connect start a server of its own.
        server.close();
    }

    @Test
    public void totalsTheFareAndMeasuresTheLegs() throws Exception {
        // Point takes longitude first and latitude second, the reverse of a (latitude, longitude)
        // reading. The departure is after eight in the morning, Johannesburg time. blockingGet
        // waits on the test thread for the single result.
        final Journey journey = api.getJourney(new JourneyQuery(new Point(25.6372, -33.9742), new Point(25.6048, -33.9452))
                .whereDepartingAfter(new DateTime(2026, 12, 14, 8, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant()))
                .blockingGet();

        // The first itinerary carries fares, and their total is formatted as a currency code and
        // an amount; Locale.US fixes the decimal point.
        assertEquals("ZAR 12.50", TapiHelper.formatTotalFare(journey.itineraries.get(0), Locale.US).get());
        // walking the whole way costs nothing the helper can total
        assertFalse(TapiHelper.formatTotalFare(journey.itineraries.get(1), Locale.US).isPresent());
        // The walking itinerary's first leg is expected to measure the same distance as the whole
        // itinerary.
        assertEquals(journey.itineraries.get(1).distance.get().getValue(),
                TapiHelper.getDistanceMetres(journey.itineraries.get(1).legs.get(0)));
    }

    @Test
    public void prefersTheShortLineName() {
        // B1's line comes back as its short name, and R1's comes back as the long name "Swartkops
        // Line".
        assertEquals("B1", TapiHelper.getLineName(api.getLine(new LineId("B1")).blockingGet()).get());
        assertEquals("Swartkops Line", TapiHelper.getLineName(api.getLine(new LineId("R1")).blockingGet()).get());
    }

    @Test
    public void picksModeIcons() {
        assertEquals(R.drawable.ic_baseline_train_24px, TapiHelper.getModeIconRes(Mode.Rail));
        // Coach shares the bus icon, and a mixed list of bus and rail still yields a drawable.
        assertEquals(R.drawable.ic_baseline_directions_bus_24px, TapiHelper.getModeIconRes(Mode.Coach));
        assertNotNull(TapiHelper.getModesIcon(context, ImmutableList.of(Mode.Bus, Mode.Rail)));
    }
}
