package com.pellerex.kobold.ui.itineraryDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.client.TransportApiFactory;
import app.location.Coordinate;
import app.location.Stop2;

import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;


import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.transit.TransportPlatformRule;

import com.google.common.collect.ImmutableList;

@RunWith(RobolectricTestRunner.class)
public class ItineraryDetailsFragmentTest {

    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    @Test
    public void anItineraryIsShownLegByLegWithItsFare() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Stop2 from = new Stop2(new Coordinate(-33.983, 25.656), 4);
        Stop2 to = new Stop2(new Coordinate(-33.948, 25.576), 4);
        Itinerary itinerary = TransportApiFactory.createTransportApi(app, new ClientSettings(
                        app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret)))
                .getJourney(new JourneyQuery(new Point(25.656, -33.983), new Point(25.576, -33.948))
                        .whereOneOfTheFollowingModes(ImmutableList.of(Mode.Bus))
                        .whereDepartingAfter(new DateTime(2026, 12, 16, 8, 0,
                                DateTimeZone.forID("Africa/Johannesburg")).toInstant()))
                .blockingGet().getItineraries().get(0);

        Intent intent = new Intent(app, ReportsHostActivity.WithFeedbackActions.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_itineraryDetailsFragment)
                .putExtra("args", ItineraryDetailsFragment.createArguments(itinerary, from, to));
        ReportsHostActivity activity = Robolectric.buildActivity(ReportsHostActivity.WithFeedbackActions.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView legs = activity.findViewById(R.id.itineraryDetails_recyclerView);
        // Walk to the stop, ride, walk on, and the step index row.
        assertTrue(legs.getAdapter().getItemCount() >= 4);
        // The bus fare of the data set, in rand.
        assertTrue(((TextView) activity.findViewById(R.id.itineraryDetails_fareView)).getText().toString().contains("12"));
        assertEquals(R.id.nav_itineraryDetailsFragment, activity.navController.getCurrentDestination().getId());
    }
}
