/*
 * Checks the ownership rules of CommuterReportViewModel. An upvote from this device is stored on
 * someone else's report. This device's own report cannot be upvoted or flagged but can be deleted.
 * Flagging the same report twice is cancelled, and another device's report cannot be deleted.
 * setUp first loads this device's id; reports are saved straight through the view model's
 * repository and read back by observing it.
 */
package app.reports.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.feedback.Report2;
import app.feedback.ReportId;
import app.location.Coordinate;

import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pellerex.algoa.R;

import java.util.UUID;

import org.joda.time.Instant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.Either;

@RunWith(RobolectricTestRunner.class)
public class CommuterReportViewModelTest {
    private Application application;
    private CommuterReportViewModel viewModel;
    private DeviceId thisDevice;

    @Before
    public void setUp() throws InterruptedException {
        application = RuntimeEnvironment.getApplication();
        viewModel = new CommuterReportViewModel(application);
        // A one-element array lets the callback hand the id out; polls up to 100 times, 20 ms
        // apart, idling the main looper, and thisDevice stays null if no id arrives.
        DeviceId[] loaded = new DeviceId[1];
        viewModel.deviceIds.fetchDeviceId(deviceId -> loaded[0] = deviceId);
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        thisDevice = loaded[0];
    }

    /**
     * Builds a report with a fresh random id, so tests never share one, by the given author and
     * with no votes or flags, then stores it.
     */
    private Report2 saved(DeviceId author) {
        Report2 report = new Report2(new ReportId(UUID.randomUUID()),
            application.getString(R.string.commuter_report_brand_field), "Platform 2 is closed",
            Optional.absent(), new Coordinate(-33.9249, 18.4241), author, "😐", new Instant(),
            ImmutableList.of(), ImmutableSet.of(), ImmutableSet.of(), false);
        viewModel.repository.saveReport(report);
        return report;
    }

    /**
     * Observes the stored copy, idles so it loads, and unwraps both the Either and the Optional;
     * it throws if the load failed or the report is absent.
     */
    private Report2 current(Report2 report) {
        LiveData<Either<Exception, Optional<Report2>>> live = viewModel.repository.observeReport(report.getReportId());
        live.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return live.getValue().getRightUnsafe().get();
    }

    @Test
    public void anUpvoteFromThisDeviceIsStoredOnTheReport() {
        Report2 report = saved(new DeviceId("someone-else"));

        Task<Void> vote = viewModel.upvote(report);
        shadowOf(Looper.getMainLooper()).idle();

        // The task completes once the main looper is idled.
        assertTrue(vote.isSuccessful());
        Report2 stored = current(report);
        assertEquals(1, stored.getUpvoteCount());
        // The single stored vote is this device's.
        assertEquals(thisDevice, stored.getVotes().iterator().next().getDeviceId());
    }

    @Test
    public void ownReportsCannotBeVotedOrFlaggedButCanBeDeleted() {
        Report2 own = saved(thisDevice);

        Task<Void> upvote = viewModel.upvote(own);
        // Both are refused with IllegalArgumentException because the author is this device.
        Task<Void> flag = viewModel.report(own);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upvote.getException() instanceof IllegalArgumentException);
        assertTrue(flag.getException() instanceof IllegalArgumentException);

        Task<Void> deletion = viewModel.deleteReport(own);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deletion.isSuccessful());
    }

    @Test
    public void flaggingTwiceIsCancelledAndOthersCannotDelete() {
        Report2 report = saved(new DeviceId("someone-else"));
        Task<Void> first = viewModel.report(report);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isSuccessful());

        // Passes the copy read back from the repository rather than the original object.
        Task<Void> again = viewModel.report(current(report));
        // Deletion is refused because the report was written by another device.
        Task<Void> deletion = viewModel.deleteReport(report);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isCanceled());
        assertTrue(deletion.getException() instanceof IllegalArgumentException);
    }
}
