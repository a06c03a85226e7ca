/*
 * Checks that reports near the user are listed on the reports screen, in two ways. The first hosts
 * the screen in ReportsHostActivity, supplies a location and a filter by hand, saves a nearby
 * report and upvotes its row. The second saves a report, launches the full app and opens the
 * reports screen from home with the device located nearby. Both tests poll the main looper until
 * listed finds the list fragment's RecyclerView. rowOf lays that list out and finds the row
 * showing a given message.
 */
package com.pellerex.kobold.ui.daldezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.Report2;
import app.feedback.ReportId;
import app.feedback.ReportRepositoryFactory;
import app.location.Coordinate;
import app.location2.CurrentLocationViewModel;
import app.reports.viewmodel.CommuterReportViewModel;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;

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
public class DaldeZoFragmentTest {
    @Test
    public void reportsNearTheUserAreListedAndCanBeUpvoted() throws InterruptedException {
        // No intent, so ReportsHostActivity starts the graph at its default destination,
        // nav_reportsFragment.
        ActivityController<ReportsHostActivity> controller = Robolectric.buildActivity(ReportsHostActivity.class);
        ReportsHostActivity activity = controller.get();
        Coordinate here = new Coordinate(-33.9608, 25.6022);

        // Set up first so that the screen exists; the location and filter are pushed to it
        // afterwards.
        controller.setup();
        // What MainActivity hands the screens: the user's location and the reports filter.
        ViewModelProviders.of(activity).get(CurrentLocationViewModel.class).updateLatLong(Optional.of(here));
        CommuterReportViewModel reports = ViewModelProviders.of(activity).get(CommuterReportViewModel.class);
        // Filters the listed reports around here.
        reports.saveSettings(here);
        // About 0.0003° of latitude and 0.0008° of longitude from here, roughly 80 m, so it falls
        // inside the filter's area. The report starts with an empty upvote set.
        Report2 report = new Report2(new ReportId(UUID.randomUUID()), activity.getString(R.string.commuter_report_brand_field),
            "Taxi rank flooded", Optional.absent(), new Coordinate(-33.9611, 25.6030), new DeviceId("another-rider"),
            "😐", new Instant(), ImmutableList.of(), ImmutableSet.of(), ImmutableSet.of(), false);
        reports.repository.saveReport(report);
        // Up to 100 rounds of 20 ms, waiting for the list fragment to have a view.
        for (int i = 0; i < 100 && listed(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        RecyclerView list = listed(activity);
        assertNotNull(list);
        RecyclerView.ViewHolder row = rowOf(list, "Taxi rank flooded");
        assertNotNull(row);
        // One upvote on a report with none should make the count read "1".
        row.itemView.findViewById(R.id.commuterReportRow_upVote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again rather than reusing row, so the check reads whichever holder
        // shows the message after the rebind.
        assertEquals("1", ((TextView) rowOf(list, "Taxi rank flooded").itemView.findViewById(R.id.commuterReportRow_upVotes)).getText());
    }

    @Test
    public void viewReportsFromHomeListsTheReportsAroundTheDevice() throws Exception {
        // Saved through a repository from the factory before launch, so the app finds the report
        // already stored.
        ReportRepositoryFactory.create(RuntimeEnvironment.getApplication()).saveReport(new Report2(new ReportId(UUID.randomUUID()),
            RuntimeEnvironment.getApplication().getString(R.string.commuter_report_brand_field), "Stop moved across the road",
            Optional.absent(), new Coordinate(-33.9605, 25.6215), new DeviceId("another-rider"), "😐", new Instant(),
            ImmutableList.of(), ImmutableSet.of(), ImmutableSet.of(), false));
        // Location is turned on before launch, so the screen's later request for it can be
        // answered by locate.
        AppStart.locationOn();
        MainActivity activity = AppStart.launch();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildAt(0)).getChildAt(2).performClick();
        // The screen asks for the location, and the device is at Market Square.
        AppStart.locate(-33.9610, 25.6210);
        // Waits for both the list and the specific row, since the list can appear before this
        // report is bound.
        for (int i = 0; i < 100 && (listed(activity) == null || rowOf(listed(activity), "Stop moved across the road") == null); i++) {
            Thread.sleep(20);
            AppStart.idle();
        }

        assertNotNull("the reports are listed", listed(activity));
        assertNotNull(rowOf(listed(activity), "Stop moved across the road"));
    }

    /**
     * Walks from the activity's navigation host to its current screen, then to that screen's child
     * fragment tagged DaldeZoFragment.TAG, then to its RecyclerView. It returns null when the
     * screen, the fragment or the fragment's view is not there yet.
     */
    private static RecyclerView listed(FragmentActivity activity) {
        Fragment screen = activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        Fragment list = screen == null ? null : screen.getChildFragmentManager().findFragmentByTag(app.feature.daldezo.DaldeZoFragment.TAG);
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.daldeZoList_recyclerView);
    }

    /**
     * Measures and lays the list out at 1080×1920 so that holders exist for the visible positions.
     * Positions without a holder are skipped. contentEquals compares the message with any
     * CharSequence the row holds, and the first match is returned, or null if there is none.
     */
    private static RecyclerView.ViewHolder rowOf(RecyclerView list, String message) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView body = holder == null ? null : holder.itemView.findViewById(R.id.commuterReportRow_messageBody);
            if (body != null && message.contentEquals(body.getText())) {
                return holder;
            }
        }
        return null;
    }
}
