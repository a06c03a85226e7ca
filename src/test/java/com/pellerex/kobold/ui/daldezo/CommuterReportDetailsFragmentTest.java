/*
 * Opens the report details screen on a report that another device wrote. The report is saved into
 * the view model's repository before the activity is set up. The test waits for the reply composer
 * to become enabled, checks which toolbar actions are offered, sends a reply and waits for it to
 * appear among the saved report's comments. Both waits pump the main looper in bounded polling
 * loops, and current re-reads the report from the repository each time.
 */
package com.pellerex.kobold.ui.daldezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import app.feedback.Report2;
import app.feedback.ReportId;
import app.location.Coordinate;
import app.reports.viewmodel.CommuterReportViewModel;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pellerex.algoa.R;

import java.util.UUID;

import org.joda.time.Instant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pellerex.transportapi.DeviceId;

@RunWith(RobolectricTestRunner.class)
public class CommuterReportDetailsFragmentTest {
    @Test
    public void aReplyIsAddedToTheReportAndOthersMayFlagButNotDelete() throws InterruptedException {
        // The author's DeviceId is not this device's, and the report has no comments and empty
        // sets, so the screen should offer flagging but not deletion.
        Report2 report = new Report2(new ReportId(UUID.randomUUID()),
            RuntimeEnvironment.getApplication().getString(R.string.commuter_report_brand_field), "Lift out of order",
            Optional.absent(), new Coordinate(-26.2041, 28.0473), new DeviceId("another-rider"), "😐", new Instant(),
            ImmutableList.of(), ImmutableSet.of(), ImmutableSet.of(), false);
        // EXTRA_START makes the details screen the graph's start destination, and "args" carries
        // the report id that ReportsHostActivity passes to setGraph.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportsHostActivity.class)
            .putExtra(ReportsHostActivity.EXTRA_START, R.id.nav_reportDetailsFragment)
            .putExtra("args", CommuterReportDetailsFragment.createArguments(report.getReportId()));
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class, intent);
        // Taken from the activity object before setup runs onCreate, so the report is already in
        // the repository when the screen first loads it.
        CommuterReportViewModel reports = ViewModelProviders.of(controller.get()).get(CommuterReportViewModel.class);
        reports.repository.saveReport(report);
        controller.setup();
        // At most 100 rounds of 20 ms (about 2 s), each draining the main looper. The loop ends
        // quietly on timeout, which leaves the assertions below to fail.
        for (int i = 0; i < 100 && !composer(controller.get()).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Toolbar toolbar = controller.get().findViewById(R.id.commuterReportDetails_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_action_report_commuter_report).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_action_delete_commuter_report).isVisible());

        composer(controller.get()).setText("Use the stairs at exit B");
        controller.get().findViewById(R.id.commuterReportDetails_sendButton).performClick();
        // Same bound as above, this time waiting until the stored report has at least one comment.
        for (int i = 0; i < 100 && current(reports, report).getComments().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Use the stairs at exit B", current(reports, report).getComments().get(0).getText());
        // After sending, the composer is emptied.
        assertEquals("", composer(controller.get()).getText().toString());
    }

    private static EditText composer(ReportsHostActivity activity) {
        return activity.findViewById(R.id.commuterReportDetails_replyComposer);
    }

    /**
     * Observing forever makes the LiveData produce a value, and idle delivers it. getRightUnsafe
     * assumes the load succeeded, and get assumes the report exists. Each call adds an observer
     * that is never removed.
     */
    private static Report2 current(CommuterReportViewModel reports, Report2 report) {
        androidx.lifecycle.LiveData<pellerex.transportapi.Either<Exception, Optional<Report2>>> live =
            reports.repository.observeReport(report.getReportId());
        live.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return live.getValue().getRightUnsafe().get();
    }
}
