/*
 * Opens the itinerary details screen on a bus itinerary that the transport client plans under a
 * platform rule. The first test runs in the full app with native graphics on a 360×640 dp screen.
 * It checks that no two visible texts in a leg row overlap and that the duration, fare and start
 * button show from the first. It then follows the walking directions link. The second test hosts
 * the screen alone and checks the number of leg rows and the fare.
 */
package com.pellerex.kobold.ui.itineraryDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.client.TransportApiFactory;
import app.location.Coordinate;
import app.location.Stop2;

import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;


import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Point;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.transit.TransportPlatformRule;

import com.google.common.collect.ImmutableList;

@RunWith(RobolectricTestRunner.class)
public class ItineraryDetailsFragmentTest {

    /**
     * A JUnit rule, so it wraps each test here, including the busItinerary calls those tests make.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Coordinate takes latitude first, whereas busItinerary's Points take longitude first. FROM
     * and TO are the same two places as the query's endpoints.
     */
    private static final Stop2 FROM = new Stop2(new Coordinate(-33.983, 25.656), Stop2.TYPE_CURRENT_LOCATION);
    private static final Stop2 TO = new Stop2(new Coordinate(-33.948, 25.576), Stop2.TYPE_CURRENT_LOCATION);

    /** The stand-in's first bus itinerary from Humewood Beach to Greenacres after eight. */
    private static Itinerary busItinerary(Application app) {
        // Builds a new client on each call, asks for bus-only journeys departing after eight,
        // Johannesburg time, and keeps the first itinerary.
        return TransportApiFactory.createTransportApi(app, new ClientSettings(
                        app.getString(R.string.tapi_client_id), app.getString(R.string.tapi_client_secret)))
                .getJourney(new JourneyQuery(new Point(25.656, -33.983), new Point(25.576, -33.948))
                        .whereOneOfTheFollowingModes(ImmutableList.of(Mode.Bus))
                        .whereDepartingAfter(new DateTime(2026, 12, 16, 8, 0,
                                DateTimeZone.forID("Africa/Johannesburg")).toInstant()))
                .blockingGet().getItineraries().get(0);
    }

    /**
     * Depth-first, collecting every shown TextView with non-empty text, buttons included because
     * they extend TextView.
     */
    private static void collectWords(View view, List<View> words) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            words.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void legRowsDoNotOverlapAndAWalkListsItsDirections() throws Exception {
        MainActivity activity = AppStart.launch();
        Itinerary itinerary = busItinerary(activity.getApplication());
        // Navigates straight to the details screen with the itinerary and both stops, skipping the
        // search screens.
        activity.findNavController().navigate(R.id.nav_itineraryDetailsFragment, ItineraryDetailsFragment.createArguments(itinerary, FROM, TO));
        AppStart.idle();
        // At least two rows must be attached before the overlap checks mean anything.
        AppStart.await("the legs are listed", () -> ((RecyclerView) activity.findViewById(R.id.itineraryDetails_recyclerView)).getChildCount() > 1);

        RecyclerView legs = activity.findViewById(R.id.itineraryDetails_recyclerView);
        // Texts are compared pairwise only within one row. For example, five texts give ten pairs.
        // Rect.intersects needs a strict overlap, so texts whose edges merely touch pass.
        for (int i = 0; i < legs.getChildCount(); i++) {
            List<View> words = new ArrayList<>();
            collectWords(legs.getChildAt(i), words);
            for (int a = 0; a < words.size(); a++) {
                for (int b = a + 1; b < words.size(); b++) {
                    Rect one = new Rect();
                    Rect other = new Rect();
                    words.get(a).getGlobalVisibleRect(one);
                    words.get(b).getGlobalVisibleRect(other);
                    assertFalse(((TextView) words.get(a)).getText() + " over " + ((TextView) words.get(b)).getText(),
                            Rect.intersects(one, other));
                }
            }
        }

        // The timetables link needs only to exist, with its text, somewhere in the legs.
        assertNotNull("the stop's timetables link has its word", AppStart.findText(legs, activity.getString(R.string.mainView_options_viewTimetables)));
        // The duration, the fare and the button that starts live directions, with its word, show from the first.
        assertTrue(AppStart.seen(AppStart.findText(activity.findViewById(R.id.itineraryDetails_toolbar),
                ItineraryDetailsFragment.formatDuration(activity.getResources(), itinerary.getDuration()))));
        assertTrue("the fare can be seen", AppStart.seen(activity.findViewById(R.id.itineraryDetails_fareView)));
        assertTrue("the start button can be seen", AppStart.seen(AppStart.findText(activity.findViewById(R.id.itineraryDetails_coordinatorLayout),
                activity.getString(R.string.itineraryDetailsView_startObreRioButton))));

        // The walking directions link is followed to its own destination, whose list must show the
        // first walking step.
        TextView link = AppStart.findText(legs, activity.getString(R.string.itineraryDetailsView_itineraryItemView_walkingDirections));
        assertTrue("the walk's directions link can be seen", AppStart.seen(link));
        link.performClick();
        AppStart.idle();
        assertEquals(R.id.nav_itineraryDetailsFragment_walkingDirections, activity.findNavController().getCurrentDestination().getId());
        assertTrue(AppStart.seen(AppStart.findText(activity.findViewById(R.id.walkingDirections_directionsList), "Walk to Humewood Beach")));
    }

    @Test
    public void anItineraryIsShownLegByLegWithItsFare() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Itinerary itinerary = busItinerary(app);

        // WithFeedbackActions hosts the screen because it supplies the feedback action listener
        // that the screen's panels report to.
        Intent intent = new Intent(app, ReportsHostActivity.WithFeedbackActions.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_itineraryDetailsFragment)
                .putExtra("args", ItineraryDetailsFragment.createArguments(itinerary, FROM, TO));
        // setup runs the whole lifecycle, and one idle lets the screen bind its rows.
        ReportsHostActivity activity = Robolectric.buildActivity(ReportsHostActivity.WithFeedbackActions.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView legs = activity.findViewById(R.id.itineraryDetails_recyclerView);
        // Walk to the stop, ride, walk on, and the step index row.
        assertTrue(legs.getAdapter().getItemCount() >= 4);
        // The bus fare of the data set, in rand.
        assertTrue(((TextView) activity.findViewById(R.id.itineraryDetails_fareView)).getText().toString().contains("12"));
        // Read through the host's navController field, since this host has no findNavController.
        assertEquals(R.id.nav_itineraryDetailsFragment, activity.navController.getCurrentDestination().getId());
    }
}
