/*
 * Robolectric tests of the home screen's entry points. Each test launches MainActivity, taps a
 * control, lets the main looper settle, and checks either the current navigation destination or,
 * for sharing, the intent that was started. options reaches the group of option rows inside
 * main_options_container, which the tests address by index. destination reads the current
 * destination's id from the nav controller.
 */
package com.pellerex.kobold.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The option rows in the order the home screen adds them: home, work, reports, timetables, share. */
    private static ViewGroup options(MainActivity activity) {
        // The rows sit one level down, in the container's first child, so the indices used by the
        // tests count inside that group.
        ViewGroup container = activity.findViewById(R.id.main_options_container);
        return (ViewGroup) container.getChildAt(0);
    }

    private static int destination(MainActivity activity) {
        // A null current destination would throw here rather than fail an assertion.
        return activity.findNavController().getCurrentDestination().getId();
    }

    @Test
    public void getMeToWithoutALocationOpensToFromSelection() throws Exception {
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.main_getMeTo).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_toFromSelectionFragment, destination(activity));
    }

    @Test
    public void homeOpensSetHomeWhenUnsetElseAsksWhereFrom() throws Exception {
        MainActivity activity = AppStart.launch();
        // Five rows are expected, and the indices 0, 2, 3 and 4 used in the other tests rest on
        // this count and order.
        assertEquals(5, options(activity).getChildCount());
        // Saved places outlive a test here (the database is kept per process); without a known
        // location a saved home asks for the start point.
        boolean homeSet = options(activity).getChildAt(0)
                .findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout).getVisibility() == View.VISIBLE;
        options(activity).getChildAt(0).performClick();
        AppStart.idle();
        // The expected destination follows from the row's state read before the click. A visible
        // set sub-layout means a saved home, which goes to the from/to selection; otherwise the
        // set-home screen opens.
        assertEquals(homeSet ? R.id.nav_toFromSelectionFragment : R.id.nav_setHomeAndWorkFragment, destination(activity));
    }

    @Test
    public void reportsOpensTheReportsScreen() throws Exception {
        MainActivity activity = AppStart.launch();
        options(activity).getChildAt(2).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_reportsFragment, destination(activity));
    }

    @Test
    public void timetablesOpensStopsAndStationsNearby() throws Exception {
        MainActivity activity = AppStart.launch();
        options(activity).getChildAt(3).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_stopsAndStationsNearbyFragment, destination(activity));
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        MainActivity activity = AppStart.launch();
        // Sharing starts an activity instead of navigating, so the intent is taken from the
        // shadow's queue of started activities, and no idle is needed first.
        options(activity).getChildAt(4).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The expected text is the share message filled with a store address built from this app's
        // package name.
        assertEquals(activity.getString(R.string.branded_aboutView_shareApp_message,
                "http://play.google.com/store/apps/details?id=" + activity.getPackageName()),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
