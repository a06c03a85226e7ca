package com.pellerex.kobold.ui.specifyLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.journey.SavedLocationRepository;
import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;

import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ToFromSelectionFragmentTest {

    @Test
    public void choosingAnUnsetHomeOpensTheSetHomeScreen() throws InterruptedException {
        SavedLocationRepository.instance = null;
        Stop2 start = new Stop2(new Coordinate(-33.983, 25.656), 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
                .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_toFromSelectionFragment)
                .putExtra("args", ToFromSelectionFragment.createToBundle(Segment.ofStart(start)));
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent);
        ReportsHostActivity activity = controller.setup().get();

        String home = activity.getString(R.string.toFromView_homeOption_title);
        TextView homeTitle = null;
        for (int i = 0; i < 200 && homeTitle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            homeTitle = AppStart.findText(activity.findViewById(R.id.toFrom_optionsLayout), home);
            Thread.sleep(10);
        }
        assertNotNull("the home row once the saved places are read", homeTitle);
        assertEquals(activity.getString(R.string.toFromView_appBar_toFromHeader_to),
                ((TextView) activity.findViewById(R.id.toFrom_appBar_headerTextView)).getText().toString());

        View row = homeTitle;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.nav_setHomeAndWorkFragment, activity.navController.getCurrentDestination().getId());
    }
}
