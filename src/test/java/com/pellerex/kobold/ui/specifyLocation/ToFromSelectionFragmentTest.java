package com.pellerex.kobold.ui.specifyLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.journey.SavedLocationRepository;
import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;

import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.transit.TransportPlatformRule;

/**
 * Runs on the Robolectric runner, so views, resources and the main looper are simulated on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ToFromSelectionFragmentTest {

    /**
     * A JUnit rule, so a new instance wraps each test method.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Native graphics and a fixed 360x640 dp screen make layout sizes and the map's screen
     * projection concrete enough to measure and drag.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTypedSearchShowsItsPlacesAndATapPicksOne() throws Exception {
        // Last seen at Donkin Reserve, where the map of choose on map starts.
        AppStart.lastSeen(-33.964, 25.617);
        // The main activity is launched only after the last-seen location is recorded, so the
        // choose-on-map view starts from that point.
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.main_getMeTo).performClick();
        AppStart.idle();
        // The work option appearing in the options list is taken as the sign that the screen is
        // ready for typing.
        AppStart.await("the options are up", () -> AppStart.findText(activity.findViewById(R.id.toFrom_optionsLayout),
                activity.getString(R.string.toFromView_workOption_title)) != null);

        assertTrue("back can be seen", AppStart.seen(activity.findViewById(R.id.toFrom_appBar_backButtonLayout)));

        ((EditText) activity.findViewById(R.id.toFrom_appBar_searchEditTextView)).setText("Greenacres");
        // Search hits are listed in this RecyclerView, apart from the options layout.
        RecyclerView results = activity.findViewById(R.id.toFrom_recyclerView_searchPlaceNames);
        AppStart.await("the place is listed where it can be seen", () -> AppStart.seen(AppStart.findText(results, "Greenacres")));
        ImageButton clear = activity.findViewById(R.id.toFrom_appBar_searchClearButton);
        // The clear button must be visible and have an image once the field holds text.
        assertTrue("clear can be seen with its image", AppStart.seen(clear) && clear.getDrawable() != null);
        // Clicks the first listed row; this relies on Greenacres being listed first for this
        // query.
        results.getChildAt(0).performClick();
        AppStart.idle();
        // Greenacres is the destination; the screen now asks where from.
        assertEquals(activity.getString(R.string.toFromView_appBar_toFromHeader_from),
                ((TextView) activity.findViewById(R.id.toFrom_appBar_headerTextView)).getText().toString());

        ((EditText) activity.findViewById(R.id.toFrom_appBar_searchEditTextView)).setText("nowhere at all");
        // The same string is searched for anywhere under the window's decor view, not only in the
        // results list.
        String none = activity.getString(R.string.feedback_error_stopsAndStations_emptyPlaceNameSearchResult_message);
        AppStart.await("a search that finds nothing says so", () -> AppStart.seen(AppStart.findText(activity.getWindow().getDecorView(), none)));

        // Choose on map: the map fills the screen under the street lines.
        ((EditText) activity.findViewById(R.id.toFrom_appBar_searchEditTextView)).setText("");
        // Clearing the search text has to settle before the options list can be tapped again.
        AppStart.idle();
        AppStart.tap(AppStart.findText(activity.findViewById(R.id.toFrom_optionsLayout), activity.getString(R.string.toFromView_chooseFromMapOption_title)));
        AppStart.idle();
        MapboxWrapperView map = activity.findViewById(R.id.chooseOnMap_mapView);
        // The map's bottom edge equals its parent's height, so the map reaches the bottom of its
        // container.
        assertEquals(((View) map.getParent()).getHeight(), map.getBottom());

        // The pin names the place under it; a drag of the map most of the way from Market Square
        // (just off the screen) to the pin puts Market Square nearest, and the pin names it.
        TextView named = activity.findViewById(R.id.chooseOnMap_streetNameOnlyView);
        // The pin first names the last-seen point, before any drag.
        AppStart.await("the pin names the place under it", () -> "Donkin Reserve".contentEquals(named.getText()));
        // Projects Market Square's coordinate to a screen point on the current map; that point may
        // lie outside the view.
        PointF marketSquare = map.mapboxMap.getProjection().toScreenLocation(new LatLng(-33.961, 25.621));
        float x = map.mapView.getWidth() / 2f;
        float y = map.mapView.getHeight() / 2f;
        // The drag starts 70% of the way from the centre toward Market Square and ends at the
        // centre. For example, if Market Square projects to (x+100, y+200), the finger starts at
        // (x+70, y+140) and moves by (-70, -140). Market Square then lands at (x+30, y+60), near
        // the pin.
        AppStart.drag(map.mapView, x + (marketSquare.x - x) * 0.7f, y + (marketSquare.y - y) * 0.7f, x, y);
        AppStart.await("the pin names the place dragged under it", () -> "Market Square".contentEquals(named.getText()));
    }

    /**
     * Starts the fragment without the main activity, as the navigation host's first destination.
     */
    @Test
    public void choosingAnUnsetHomeOpensTheSetHomeScreen() throws InterruptedException {
        // Clears the static repository field so that no instance left by another test is used
        // here.
        SavedLocationRepository.instance = null;
        // The trip's start is a current-location stop; the destination is left to be chosen.
        Stop2 start = new Stop2(new Coordinate(-33.983, 25.656), Stop2.TYPE_CURRENT_LOCATION);
        // The extras tell the host which navigation destination to open and hand it the fragment's
        // arguments, built from a segment that has only a start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_toFromSelectionFragment)
                .putExtra("args", ToFromSelectionFragment.createToBundle(Segment.ofStart(start)));
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent);
        // setup() moves the activity through create, start and resume before the views are looked
        // up.
        ReportsHostActivity activity = controller.setup().get();

        String home = activity.getString(R.string.toFromView_homeOption_title);
        TextView homeTitle = null;
        // Polls at most 200 times, idling the looper and sleeping 10 ms each round, until the home
        // row appears.
        for (int i = 0; i < 200 && homeTitle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            homeTitle = AppStart.findText(activity.findViewById(R.id.toFrom_optionsLayout), home);
            Thread.sleep(10);
        }
        assertNotNull("the home row once the saved places are read", homeTitle);
        // Since the segment has only a start, the header asks for the destination.
        assertEquals(activity.getString(R.string.toFromView_appBar_toFromHeader_to),
                ((TextView) activity.findViewById(R.id.toFrom_appBar_headerTextView)).getText().toString());

        AppStart.tap(homeTitle);
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping home with no home saved makes the set-home fragment the current navigation
        // destination.
        assertEquals(R.id.nav_setHomeAndWorkFragment, activity.navController.getCurrentDestination().getId());
    }
}
