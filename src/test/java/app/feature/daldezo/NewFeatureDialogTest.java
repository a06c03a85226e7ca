/*
 * Shows the new-feature dialog over the reports host activity and steps through its two pages with
 * the right button. Finishing must record the acknowledgement and navigate to the reports list.
 */
package app.feature.daldezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.prefs.AppPreferences;

import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewFeatureDialogTest {
    @Test
    public void tryingTheFeatureAcknowledgesItAndOpensTheReports() {
        // The start extra opens the host at report creation, so reaching the reports destination
        // at the end shows that the dialog navigated.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
            .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_reportCreationFragment);
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent).setup();
        ReportsHostActivity activity = controller.get();

        NewFeatureDialog.show(activity.getSupportFragmentManager());
        // Showing the dialog is a fragment transaction, so the main looper must run before
        // findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        NewFeatureDialog dialog = (NewFeatureDialog) activity.getSupportFragmentManager().findFragmentByTag(NewFeatureDialog.TAG);
        // The left button is hidden on the first page. The first right click shows the second text
        // block, and the second right click finishes the dialog.
        assertEquals(View.GONE, dialog.leftButton.getVisibility());
        dialog.rightButton.performClick();
        assertEquals(View.VISIBLE, dialog.textLayoutTwo.getVisibility());
        dialog.rightButton.performClick();
        // Idling again lets the navigation and the preference write run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.isDaldeZoFeatureAcknowledged());
        assertEquals(R.id.nav_reportsFragment, activity.navController.getCurrentDestination().getId());
    }
}
