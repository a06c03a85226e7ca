/*
 * Robolectric tests of the journey screen, which lists itineraries for one fixed trip. openJourney
 * navigates MainActivity to the journey destination with TRIP as its arguments. It then waits
 * until the activity-scoped ItinerariesViewModel holds a finished result and the list has laid out
 * rows. Two tests start from that state: one checks the app bar, the row layout and the time
 * picker, and the other turns buses off in settings and opens the journey again. The third test
 * hosts the screen in ReportsHostActivity, sets a departure preference directly on the view model
 * and polls the main looper until the adapter has items.
 */
package com.pellerex.kobold.ui.itineraryList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.itinerary.list.ItinerariesViewModel;
import app.journey.JourneyResult;
import app.timetable.timepicker.ArrivalDepartureTime;
import app.timetable.timepicker.TimePickerDialogFragment;

import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.TransitLeg;
import stubs.transit.TransportPlatformRule;

@RunWith(RobolectricTestRunner.class)
public class JourneyFragmentTest {

    /**
     * The rule wraps every test in this class, and the journeys planned below depend on the
     * transport platform it sets up.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Both ends are Stop2 values of TYPE_CURRENT_LOCATION built from bare coordinates, so the trip
     * carries no stop names; the first point is the origin and the second the destination.
     */
    private static final Segment TRIP =
            Segment.of(new Stop2(new Coordinate(-33.983, 25.656), Stop2.TYPE_CURRENT_LOCATION), new Stop2(new Coordinate(-33.948, 25.576), Stop2.TYPE_CURRENT_LOCATION));

    /** Opens the journey from Humewood Beach to Greenacres as the place search does; the answer it lists. */
    private static JourneyResult openJourney(MainActivity activity) throws InterruptedException {
        // Navigating with createArguments(TRIP) is how the journey screen receives its trip, and
        // the test then reads the view model scoped to the activity.
        activity.findNavController().navigate(R.id.nav_journeyFragment, JourneyFragment.createArguments(TRIP));
        // The wait needs four things at once: a present result, a result no longer in progress,
        // and a list that exists and has at least one child. An in-progress result alone would let
        // the caller read a partial answer.
        AppStart.await("the itineraries are listed", () -> {
            Optional<JourneyResult> shown = ViewModelProviders.of(activity).get(ItinerariesViewModel.class).getItineraries().getValue();
            RecyclerView list = activity.findViewById(R.id.itinerariesList_recyclerView);
            return shown.isPresent() && !shown.get().isInProgress() && list != null && list.getChildCount() > 0;
        });
        // The result is read again after the wait rather than taken out of the lambda, and get()
        // cannot fail because the wait required the Optional to be present.
        return ViewModelProviders.of(activity).get(ItinerariesViewModel.class).getItineraries().getValue().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void departingAtEightOffersTheBusThatLeavesAtEight() throws Exception {
        MainActivity activity = AppStart.launch();
        openJourney(activity);
        // Each app bar control must be visible, and the resource entry name in the message tells
        // which one failed.
        for (int button : new int[] {R.id.appBar_backButtonLayout, R.id.appBar_originLayout, R.id.appBar_destinationLayout,
                R.id.appBar_preferencesButtonLayout, R.id.appBar_switchOriginDestinationButton}) {
            assertTrue(activity.getResources().getResourceEntryName(button) + " can be seen", AppStart.seen(activity.findViewById(button)));
        }
        // The swap button must have an image set, not merely be laid out.
        assertNotNull(((ImageButton) activity.findViewById(R.id.appBar_switchOriginDestinationButton)).getDrawable());
        // The fare shares the duration's line, so a walk, which has none, leaves no blank line.
        RecyclerView rows = activity.findViewById(R.id.itinerariesList_recyclerView);
        // Only the rows the RecyclerView has laid out are its children, so itineraries scrolled
        // off screen are not checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(rows.getChildAt(i).findViewById(R.id.timeDurationTextView).getTop(), rows.getChildAt(i).findViewById(R.id.farePriceTextView).getTop());
        }
        // This opens the time picker, and idle() lets the dialog fragment be added before it is
        // looked up.
        activity.findViewById(R.id.appBar_departureTimeButtonLayout).performClick();
        AppStart.idle();
        // The journey fragment is the nav host's primary navigation fragment, and the picker
        // dialog is its child, found by TimePickerDialogFragment.TAG. requireView throws if the
        // dialog never built its view.
        Fragment journey = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivity_navigationHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        View dialog = ((DialogFragment) journey.getChildFragmentManager().findFragmentByTag(TimePickerDialogFragment.TAG)).requireView();
        assertTrue("the days can be seen", AppStart.seen(AppStart.findText(
                dialog.findViewById(R.id.arrivalDepartureTime_dayPicker_dayRecyclerView), activity.getString(R.string.generic_today))));
        // Arrive by, Now and Cancel must show. Depart at is checked by being clicked further down.
        for (int label : new int[] {R.string.arrivalDepartureTime_arriveBy, R.string.arrivalDepartureTime_now, R.string.cancel}) {
            assertTrue(AppStart.seen(AppStart.findText(dialog, activity.getString(label))));
        }

        // Eight in the morning where the buses run, on this device's clock.
        DateTime eight = DateTime.now(DateTimeZone.forID("Africa/Johannesburg")).withTime(8, 0, 0, 0).withZone(DateTimeZone.getDefault());
        // The picker takes the device's local hour and minute. So 8:00 in Johannesburg, which is
        // UTC+2, is set as 6:00 on a device whose default zone is UTC.
        TimePicker picker = dialog.findViewById(R.id.arrivalDepartureTime_timePicker);
        picker.setHour(eight.getHourOfDay());
        picker.setMinute(eight.getMinuteOfHour());
        // Clicking Depart at applies the picked time to the search.
        AppStart.findText(dialog, activity.getString(R.string.arrivalDepartureTime_departAt)).performClick();
        // The expected instruction names the boarding place and the time formatted with the
        // device's time format, so both 12-hour and 24-hour settings match.
        String boarding = activity.getString(R.string.journeyView_itineraryListItem_instructionalFormalTransit,
                "Humewood Beach", DateFormat.getTimeFormat(activity).format(eight.toDate()));
        // This waits rather than asserting once, since the list has to be planned again after the
        // time changes.
        AppStart.await(boarding, () -> AppStart.seen(AppStart.findText(activity.getWindow().getDecorView(), boarding)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void settingsShowEveryModeAndWithBusOffNoBusIsListed() throws Exception {
        MainActivity activity = AppStart.launch();
        openJourney(activity);
        // The journey is opened first and then popped, so settings is reached from the screen
        // beneath it.
        activity.findNavController().popBackStack();
        AppStart.idle();
        activity.findViewById(R.id.main_appBar_settingsButton).performClick();
        AppStart.idle();
        // The white back icon sits on the app's toolbar colour.
        assertEquals(activity.getColor(R.color.primaryColour), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue("the toolbar has its title", AppStart.seen(AppStart.findText(activity.findViewById(R.id.toolbar), activity.getString(R.string.main_appBar_settings))));
        View modes = activity.findViewById(R.id.lineMode_preferencesContainerLayout);
        // The mode labels are matched as literal English text, so this check depends on the
        // default locale's strings.
        for (String mode : new String[] {"Bus", "Rail", "Share taxi", "Light rail", "Coach", "Ferry", "Subway"}) {
            assertTrue(mode + " can be seen", AppStart.seen(AppStart.findText(modes, mode)));
        }
        // Tapping Bus turns that mode off, and popping back leaves settings before the journey is
        // opened again.
        AppStart.tap(AppStart.findText(modes, "Bus"));
        activity.findNavController().popBackStack();
        AppStart.idle();

        // openJourney navigates afresh, so the itineraries are planned with the new preference. No
        // leg of any itinerary may be a bus transit leg, while walking legs pass the check.
        for (Itinerary itinerary : openJourney(activity).getItineraries().get()) {
            for (Leg<?, ?> leg : itinerary.getLegs()) {
                assertFalse(leg instanceof TransitLeg && ((TransitLeg) leg).getLine().getMode() == Mode.Bus);
            }
        }
    }

    @Test
    public void aJourneyBetweenTwoPlacesListsItsItineraries() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The host activity is told by EXTRA_START which destination to open and by "args" what
        // arguments to give it, so MainActivity is never involved.
        Intent intent = new Intent(app, ReportsHostActivity.WithFeedbackActions.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_journeyFragment)
                .putExtra("args", JourneyFragment.createArguments(TRIP));
        ReportsHostActivity activity = Robolectric.buildActivity(ReportsHostActivity.WithFeedbackActions.class, intent).setup().get();
        // As the time picker does: leave at eight in the morning, when the buses run.
        ViewModelProviders.of(activity).get(ItinerariesViewModel.class).setPreference(ArrivalDepartureTime.departAt(
                new DateTime(2026, 12, 16, 8, 0, DateTimeZone.forID("Africa/Johannesburg"))));

        // Up to 300 rounds of draining the main looper and sleeping 20 ms give about six seconds
        // for the adapter to get items. The loop breaks as soon as any item is counted.
        RecyclerView itineraries = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            itineraries = activity.findViewById(R.id.itinerariesList_recyclerView);
            if (itineraries != null && itineraries.getAdapter() != null && itineraries.getAdapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        // If the loop ran out, the list may be null or empty, and these two asserts report which
        // of the two happened.
        assertNotNull("the itinerary list", itineraries);
        // The planner finds the buses between the two places.
        assertTrue(itineraries.getAdapter().getItemCount() > 0);
    }
}
