package com.pellerex.kobold.ui.stopsnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;
import com.pellerex.kobold.views.SearchingAppBarView;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;
import com.mapbox.mapboxsdk.annotations.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.transit.TransportPlatformRule;

/**
 * The stops-and-stations screen as the home screen opens it: the places a search names come from
 * the geocoding host the settings name, here the transport stand-in, which answers from its stops.
 */
@RunWith(RobolectricTestRunner.class)
public class StopsAndStationsNearbyFragmentTest {
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Types into the bar and lets its debounce pass. */
    private static void type(SearchingAppBarView bar, String text) {
        bar.setToAppearAcceptingInput(true);
        bar.searchEditText.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Set<String> marked(MapboxWrapperView map) {
        return map.mapboxMap == null ? Set.of() : map.mapboxMap.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toSet());
    }

    /** The place listed for a search, picked. */
    private static void pick(ViewGroup results, String place) throws InterruptedException {
        await(place + " is listed", () -> texts(results).contains(place));
        AppStart.tap(AppStart.findText(results, place));
        AppStart.idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMapStartsWhereTheDeviceIsAndMarksTheStopsAroundItsCentre() throws Exception {
        // Last seen in Walmer, on an earlier day.
        AppStart.lastSeen(-33.9800, 25.5800);
        AppStart.locationOn();
        MainActivity activity = AppStart.launch();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildAt(0)).getChildAt(3).performClick();
        AppStart.idle();
        // The device is now at Market Square: the stops within a kilometre are marked, Kings Beach
        // (2 km) is not.
        AppStart.locate(-33.9610, 25.6210);
        MapboxWrapperView map = (MapboxWrapperView) ((ViewGroup) activity.findViewById(R.id.stopsAndStationsNearby_mapContainer)).getChildAt(0);

        await("the stops around the device are marked", () -> marked(map).contains("Market Square"));
        assertEquals(-33.9610, map.mapboxMap.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(25.6210, map.mapboxMap.getCameraPosition().target.getLongitude(), 1e-6);
        assertTrue(marked(map).containsAll(List.of("Donkin Reserve", "Central Station")));
        assertFalse(marked(map).contains("Kings Beach"));

        // "Centre on me" with the device near Kings Beach: the stops around Kings Beach.
        AppStart.locate(-33.9741, 25.6369);
        activity.findViewById(R.id.view_mapboxView_centerLocationFab).performClick();
        await("the stops around the device's new place are marked", () -> marked(map).equals(Set.of("Kings Beach")));

        // A finger drags the map 160 dp right and 250 dp down: its centre is now 700 m from
        // Central Station, 950 m from Market Square and more than 1 km from the other stops.
        float dp = activity.getResources().getDisplayMetrics().density;
        float x = map.mapView.getWidth() / 2f;
        float y = map.mapView.getHeight() / 2f;
        AppStart.drag(map.mapView, x - 80 * dp, y - 125 * dp, x + 80 * dp, y + 125 * dp);
        await("the stops around where the map was dragged are marked", () -> marked(map).equals(Set.of("Central Station", "Market Square")));
        AppStart.picture(activity, "target/stops-nearby-dragged.png");

        // A stop picked from the search: the stops around it.
        SearchingAppBarView bar = activity.findViewById(R.id.stopsAndStationsNearby_searchingAppBar);
        type(bar, "Swartkops");
        pick(activity.findViewById(R.id.stopsAndStationsNearby_feedbackContainer), "Swartkops Station");
        await("the stops around the picked one are marked", () -> marked(map).equals(Set.of("Swartkops Station")));
    }

    @Test
    public void listsThePlacesASearchNamesNearestFirstAndPutsThePickedOneInTheBar() throws Exception {
        // The last known location, near Kings Beach, is where searches look first.
        AppStart.lastSeen(-33.9741, 25.6369);

        MainActivity activity = AppStart.launch();
        ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildAt(0);
        options.getChildAt(3).performClick();
        AppStart.idle();
        SearchingAppBarView bar = activity.findViewById(R.id.stopsAndStationsNearby_searchingAppBar);
        ViewGroup results = activity.findViewById(R.id.stopsAndStationsNearby_feedbackContainer);
        await("the map comes to rest where the user was last seen", bar::isIdle);

        type(bar, "beach");
        await("both beaches are listed", () -> texts(results).contains("Humewood Beach"));
        List<String> listed = texts(results);
        assertTrue("nearest first: " + listed, listed.indexOf("Kings Beach") >= 0
                && listed.indexOf("Kings Beach") < listed.indexOf("Humewood Beach"));

        pick(results, "Humewood Beach");
        assertTrue(bar.isIdle());
        assertTrue(bar.searchEditText.getText().toString(), bar.searchEditText.getText().toString().startsWith("Humewood Beach"));
        assertEquals(View.GONE, results.getVisibility());

        type(bar, "nowhere at all");
        String empty = activity.getString(R.string.feedback_error_stopsAndStations_emptyPlaceNameSearchResult_title);
        await("a search that names no place says so", () -> texts(results).contains(empty));
    }
}
