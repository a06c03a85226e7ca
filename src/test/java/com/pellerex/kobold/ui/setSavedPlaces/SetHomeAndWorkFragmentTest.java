/*
 * A Robolectric test of setting home from the home screen. It clears the saved-location and
 * preference singletons, launches MainActivity and taps the home row. On the set home and work
 * screen it checks the app bar icons, a search that finds nothing, a search that finds Greenacres,
 * picking that place and saving it. homeRow reaches the home row inside main_options_container,
 * which is also where the test finally sees home shown as set.
 */
package com.pellerex.kobold.ui.setSavedPlaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.journey.SavedLocationRepository;
import app.prefs.AppPreferences;

import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.transit.TransportPlatformRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetHomeAndWorkFragmentTest {

    /**
     * The rule wraps the test and sets up the platform the place searches depend on.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    private static View homeRow(MainActivity activity) {
        // The container's first child holds the option rows, and the home row is the first of
        // those.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aSearchedPlaceIsPickedAndSavedAsHome() throws Exception {
        // Both singletons are cleared before launch so the app creates them again; the test
        // expects the home click to open the set-home screen.
        SavedLocationRepository.instance = null;
        AppPreferences.instance = null;
        MainActivity activity = AppStart.launch();
        homeRow(activity).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_setHomeAndWorkFragment, activity.findNavController().getCurrentDestination().getId());
        EditText search = activity.findViewById(R.id.setHomeAndWork_appBar_searchEditTextView);
        View root = activity.getWindow().getDecorView();
        for (int button : new int[] {R.id.setHomeAndWork_appBar_backButton, R.id.setHomeAndWork_appBar_searchClearButton,
                R.id.setHomeAndWork_appBar_searchTextLeftImageView, R.id.view_mapboxView_centerLocationFab}) {
            // getDrawable is non-null only if an image was set, and the entry name labels which
            // view failed.
            assertNotNull(activity.getResources().getResourceEntryName(button), ((ImageView) activity.findViewById(button)).getDrawable());
        }
        assertTrue("back can be seen", AppStart.seen(activity.findViewById(R.id.setHomeAndWork_appBar_backButton)));
        assertTrue("the home or work choice can be seen", AppStart.seen(activity.findViewById(R.id.setHomeAndWork_appBar_dropDownLayout)));

        // The search runs as the text changes, and the wait gives it time to answer with the
        // empty-result message.
        search.setText("nowhere at all");
        String none = activity.getString(R.string.feedback_error_stopsAndStations_emptyPlaceNameSearchResult_message);
        AppStart.await("a search that finds nothing says so", () -> AppStart.seen(AppStart.findText(root, none)));

        search.setText("Greenacres");
        RecyclerView results = activity.findViewById(R.id.setHomeAndWork_recyclerView_searchPlaceNames);
        AppStart.await("the place is listed where it can be seen", () -> AppStart.seen(AppStart.findText(results, "Greenacres")));
        assertTrue("clear can be seen", AppStart.seen(activity.findViewById(R.id.setHomeAndWork_appBar_searchClearButton)));
        // This clicks the first result row the list has laid out.
        results.getChildAt(0).performClick();
        // The pin moves to the place, whose address then fills the search box.
        AppStart.await("the pin names the place", () -> search.isEnabled() && "Greenacres".equals(search.getText().toString()));

        // Save is found by its label inside the save button to check that the text can be seen;
        // the button itself is then clicked.
        View save = AppStart.findText(activity.findViewById(R.id.setHomeAndWork_appBar_saveButton), activity.getString(R.string.setHomeAndWork_appBar_save));
        assertTrue("Save can be seen", AppStart.seen(save));
        activity.findViewById(R.id.setHomeAndWork_appBar_saveButton).performClick();
        AppStart.idle();
        // Saving returns to the home screen.
        assertEquals(R.id.nav_mainAppEntryPoint, activity.findNavController().getCurrentDestination().getId());
        // isShown needs the sub-layout and every parent to be visible, and the wait allows for the
        // saved place reaching the row after navigation.
        AppStart.await("home is set", () -> homeRow(activity).findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout).isShown());
    }
}
