/*
 * Runs the three-page report creation flow, once hosted alone and once from the full app. The
 * first test reads the saved report back through a fresh repository filtered around the user's
 * location and checks its text, origin and reaction. The second sends a report, finds it on the
 * reports list, opens it, deletes it and checks the return to the list without a load-error toast.
 * compose drives the pages with the shared next button. idle gives background work about 200 ms to
 * post back to the main looper.
 */
package com.pellerex.kobold.ui.daldezo.composingflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import app.feedback.Report2;
import app.feedback.ReportRepository;
import app.feedback.ReportRepositoryFactory;
import app.location.Coordinate;
import app.location2.CurrentLocationViewModel;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;
import com.pellerex.kobold.views.ReactionPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pellerex.transportapi.Either;

@RunWith(RobolectricTestRunner.class)
public class CommuterReportCreationConductorFragmentTest {
    @Test
    public void aReportComposedOverTheThreePagesIsSavedAtTheUsersLocation() throws InterruptedException {
        // Used both as the user's location and as the filter centre when reading back, so the
        // saved report falls inside the filter.
        Coordinate here = new Coordinate(-29.6006, 30.3794);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
            .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_reportCreationFragment);
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent);
        ReportsHostActivity activity = controller.get();
        // The location is set on the activity's view model before setup, so the creation screen
        // has a position from its start.
        ViewModelProviders.of(activity).get(CurrentLocationViewModel.class).updateLatLong(Optional.of(here));
        controller.setup();
        idle();

        // The leading and trailing spaces are there on purpose: the match below uses the trimmed
        // text.
        ReactionPickerView picker = compose(activity, "  Buses on time today ");

        // A separate repository from the factory reads back what the screen saved. observeForever
        // makes its LiveData deliver a value.
        ReportRepository repository = ReportRepositoryFactory.create(RuntimeEnvironment.getApplication());
        repository.setFilter(here);
        LiveData<Either<Exception, ImmutableList<Report2>>> nearby = repository.getReports();
        nearby.observeForever(value -> { });
        idle();
        Report2 saved = null;
        // getRightUnsafe assumes the read succeeded. If several reports match, the last one wins.
        for (Report2 report : nearby.getValue().getRightUnsafe()) {
            if (report.getDescription().equals("Buses on time today")) {
                saved = report;
            }
        }
        assertTrue(saved != null);
        assertEquals(here, saved.getOrigin());
        // The report's summary is whatever reaction the picker holds after compose clicked
        // "satisfied".
        assertEquals(picker.getChosenReaction().get(), saved.getSummary());
    }

    @Test
    public void aSentReportIsListedAndDeletingItReturnsToTheList() throws Exception {
        // Location is turned on before launch, and locate then answers the reports screen's
        // request.
        AppStart.locationOn();
        MainActivity activity = AppStart.launch();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildAt(0)).getChildAt(2).performClick();
        AppStart.locate(-33.9610, 25.6210);
        // Confirms the reports screen is up by finding that title text under its toolbar view.
        assertTrue(AppStart.seen(AppStart.findText(activity.findViewById(R.id.daldeZo_toolbar), activity.getString(R.string.daldeZo_newFeatureDialog_pageOne_title))));
        // The new-report button opens the creation screen that compose then drives.
        activity.findViewById(R.id.daldeZo_newReport_fab).performClick();
        idle();
        assertTrue(AppStart.seen(AppStart.findText(activity.findViewById(R.id.commuterReportCreate_toolbar), activity.getString(R.string.daldeZo_newReport_contentDescription))));
        compose(activity, "Lift at Market Square works again");

        // Sent: back on the reports list, which shows the report.
        assertEquals(R.id.nav_reportsFragment, activity.findNavController().getCurrentDestination().getId());
        // Searched from the decor view, because the row can sit anywhere in the window.
        View row = AppStart.findText(activity.getWindow().getDecorView(), "Lift at Market Square works again");
        assertNotNull(row);
        AppStart.tap(row);
        idle();
        assertTrue(AppStart.seen(AppStart.findText(activity.findViewById(R.id.commuterReportDetails_toolbar), activity.getString(R.string.nav_label_report_details))));
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.commuterReportDetails_toolbar)).getMenu();
        // This device wrote the report, so deleting is offered, unlike on another device's report
        // in CommuterReportDetailsFragmentTest.
        assertTrue(menu.findItem(R.id.menu_action_delete_commuter_report).isVisible());
        // Runs the delete action as if its menu item had been chosen.
        menu.performIdentifierAction(R.id.menu_action_delete_commuter_report, 0);
        idle();

        // Deleted: back on the list, with no word that the report could not be loaded.
        assertEquals(R.id.nav_reportsFragment, activity.findNavController().getCurrentDestination().getId());
        // After deleting, the list must not show the could-not-load toast.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.feedback_error_daldeZo_could_not_load)));
    }

    /**
     * Goes through the three pages: picks "satisfied", writes the message, reads the terms and comes
     * back, agrees to them, sends.
     */
    private static ReactionPickerView compose(Activity activity, String message) throws InterruptedException {
        // Page one is the reaction picker, page two the message, and page three the terms and
        // agreement. The same right button moves forward from each page, and the last press sends.
        ReactionPickerView picker = activity.findViewById(R.id.commuterReportCreate_reactionPicker);
        picker.satisfiedView.performClick();
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.commuterReportCreate_messageInputEditText)).setText(message);
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();
        // Reading the terms opens their text on a separate view, and onBackPressed returns to the
        // agreement page before the box is ticked.
        activity.findViewById(R.id.commuterReportCreation_readTermsOfService).performClick();
        idle();
        TextView terms = activity.findViewById(R.id.commuterReportCreate_termsOfService_bodyText);
        // The terms must be visible and begin with their heading.
        assertTrue(AppStart.seen(terms) && terms.getText().toString().startsWith("Commuter reports: terms of use"));
        activity.onBackPressed();
        idle();
        ((CheckBox) activity.findViewById(R.id.commuterReportCreation_agreeToTerms)).setChecked(true);
        activity.findViewById(R.id.onboardingProgress_rightButton).performClick();
        idle();
        return picker;
    }

    /**
     * Ten rounds of a 20 ms sleep followed by draining the main looper, about 200 ms in all, for
     * work that finishes off the main thread.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
