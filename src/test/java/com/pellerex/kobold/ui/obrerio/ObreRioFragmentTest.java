package com.pellerex.kobold.ui.obrerio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellerex.kobold.R;
import com.pellerex.kobold.service.ObreRioForegroundService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.client.TransportApiFactory;
import app.kobold.LiveNavigationHostTest;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.transit.TransitServer;

/**
 * The live directions screen shows the steps of the itinerary the live service follows, as they
 * reach the host's ObreRioViewModel through LiveNavigationHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ObreRioFragmentTest {

    @Test
    public void showsTheStepsOfTheStartedItinerary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TransitServer transit = TransitServer.start();
        Itinerary itinerary;
        try {
            ClientSettings settings = new ClientSettings(app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret));
            settings.identityUrl = transit.identityUrl();
            settings.platformUrl = transit.platformUrl();
            itinerary = TransportApiFactory.createTransportApi(app, settings)
                    .getJourney(new JourneyQuery(new Point(25.6405, -33.9770), new Point(25.6048, -33.9452))
                            .whereDepartingAfter(new DateTime(2026, 12, 14, 8, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant()))
                    .blockingGet().itineraries.get(0);
        } finally {
            transit.close();
        }

        // The live service once it has started the itinerary: walk, wait, ride, walk.
        ObreRioForegroundService service = Robolectric.buildService(ObreRioForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObreRioForegroundService.class), service.onBind(new Intent()));
        service.scheduledItinerary = itinerary;
        service.latestItinerary = itinerary;
        service.navigationState = NavigationState.unknown;

        LiveNavigationHostTest.Host host = Robolectric.buildActivity(LiveNavigationHostTest.Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ObreRioFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the map comes up, then the cards are filled

        RecyclerView cards = host.findViewById(R.id.obreRio_recyclerView);
        assertEquals(itinerary.getSteps().size(), cards.getAdapter().getItemCount());
        // The first card: walk to the stop where the bus is boarded.
        StopWaypoint boarding = (StopWaypoint) itinerary.legs.get(1).getFirstWaypoint();
        assertEquals(host.getString(R.string.obreRio_stepInstruction_walkToStop),
                ((TextView) cards.findViewById(R.id.obreRio_walkingStart_walkingInstruction)).getText().toString());
        assertEquals(boarding.getStop().getName(),
                ((TextView) cards.findViewById(R.id.obreRio_walkingStart_stopWalkingToName)).getText().toString());
    }
}
