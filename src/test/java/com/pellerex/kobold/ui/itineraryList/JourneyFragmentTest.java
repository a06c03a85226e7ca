package com.pellerex.kobold.ui.itineraryList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.itinerary.list.ItinerariesViewModel;
import app.timetable.timepicker.ArrivalDepartureTime;

import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;

import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsFragmentTest;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.transit.TransportPlatformRule;

@RunWith(RobolectricTestRunner.class)
public class JourneyFragmentTest {

    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    @Test
    public void aJourneyBetweenTwoPlacesListsItsItineraries() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Segment trip = Segment.of(new Stop2(new Coordinate(-33.983, 25.656), 4), new Stop2(new Coordinate(-33.948, 25.576), 4));
        Intent intent = new Intent(app, ReportsHostActivity.WithFeedbackActions.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_journeyFragment)
                .putExtra("args", JourneyFragment.createArguments(trip));
        ReportsHostActivity activity = Robolectric.buildActivity(ReportsHostActivity.WithFeedbackActions.class, intent).setup().get();
        // As the time picker does: leave at eight in the morning, when the buses run.
        ViewModelProviders.of(activity).get(ItinerariesViewModel.class).setPreference(ArrivalDepartureTime.departAt(
                new DateTime(2026, 12, 16, 8, 0, DateTimeZone.forID("Africa/Johannesburg"))));

        RecyclerView itineraries = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            itineraries = activity.findViewById(R.id.itinerariesList_recyclerView);
            if (itineraries != null && itineraries.getAdapter() != null && itineraries.getAdapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull("the itinerary list", itineraries);
        // The planner finds the buses between the two places.
        assertTrue(itineraries.getAdapter().getItemCount() > 0);
    }
}
