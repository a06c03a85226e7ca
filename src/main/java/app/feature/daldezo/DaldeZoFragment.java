/*
 * Shows commuter reports in a vertical list and routes each row's actions. Tapping a row opens the
 * report details screen through navigation. An up or down vote is always tracked; it then goes to
 * the shared CommuterReportViewModel, or shows a toast if the report is the user's own.
 * onFragmentReady takes both view models from the activity scope, and onContextAvailable observes
 * report results and feeds each successful list, with the device id, into the adapter. The view
 * models and the adapter must already be set when onResume and that observer run.
 */
package app.feature.daldezo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.analytics.ButtonClickEventBuilder;
import app.location2.BaseLocationFragment;
import app.commuter.report.detail.ui.ReportListAdapter;
import app.reports.viewmodel.CommuterReportViewModel;
import app.reports.viewmodel.MainViewModel;
import app.feedback.Report2;

import com.google.common.collect.ImmutableList;
import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.daldezo.CommuterReportDetailsFragment;

import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.Either;

public final class DaldeZoFragment extends BaseLocationFragment {

    public static final String TAG = DaldeZoFragment.class.getSimpleName();

    /**
     * Created anew in every onCreateView; the report observer writes into it, so it must exist
     * before results arrive.
     */
    public ReportListAdapter listAdapter;

    /**
     * Activity-scoped and null until onFragmentReady runs; votes and the report observer both go
     * through it.
     */
    public CommuterReportViewModel reportsViewModel;

    /**
     * Activity-scoped view model holding the messaging-feature acknowledgement flag that onResume
     * sets.
     */
    public MainViewModel viewModel;

    public static DaldeZoFragment newInstance() {
        return new DaldeZoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_commuter_reports_list, container, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.daldeZoList_recyclerView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Draws a divider between rows, matching the vertical orientation of the layout manager.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL));
        listAdapter = new ReportListAdapter() {

            @Override
            public void onReportClicked(@NonNull Report2 report) {
                // Uses the inflated view captured from onCreateView to find the nav controller,
                // and passes only the report id into the details fragment's arguments.
                Navigation.findNavController(view).navigate(R.id.action_reportsFragment_to_reportDetailsFragment,
                        CommuterReportDetailsFragment.createArguments(report.getReportId()));
            }

            @Override
            public void onUpVoteClicked(@NonNull Report2 report, boolean isOwnReport) {
                // Tracking happens before the own-report check, so a refused vote is still
                // recorded as an Upvote click.
                DaldeZoFragment.this.track(ButtonClickEventBuilder.create(Objects.requireNonNull(getContext())).named("Upvote").onResource(R.string.nav_label_reporting));
                if (isOwnReport) {
                    Toast.makeText(getContext(), getString(R.string.daldeZo_generic_cantUpvoteOwn), Toast.LENGTH_LONG).show();
                } else {
                    // Reaches the activity-scoped view model through the static accessor, since
                    // this code runs inside the anonymous adapter.
                    getReportsViewModel(DaldeZoFragment.this).upvote(report);
                }
            }

            @Override
            public void onDownVoteClicked(@NonNull Report2 report, boolean isOwnReport) {
                // As with upvotes, the Downvote click is recorded even when the vote is then
                // refused.
                DaldeZoFragment.this.track(ButtonClickEventBuilder.create(Objects.requireNonNull(getContext())).named("Downvote").onResource(R.string.nav_label_reporting));
                if (isOwnReport) {
                    Toast.makeText(getContext(), getString(R.string.daldeZo_generic_cantDownvoteOwn), Toast.LENGTH_LONG).show();
                } else {
                    getReportsViewModel(DaldeZoFragment.this).downvote(report);
                }
            }

        };
        mRecyclerView.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // NewFeatureDialog sets the same flag before navigating here.
        viewModel.setNewMessagingFeatureAcknowledged(true);
    }

    /**
     * Returns null until onFragmentReady has assigned the field.
     */
    public static CommuterReportViewModel getReportsViewModel(DaldeZoFragment reportsFragment) {
        return reportsFragment.reportsViewModel;
    }

    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        // Scoping to the activity makes other fragments of the same activity, such as
        // NewFeatureDialog with MainViewModel, receive the same instances.
        reportsViewModel = ViewModelProviders.of(activity).get(CommuterReportViewModel.class);
        viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner) {
        // reportsViewModel must already be set by onFragmentReady, or this call throws a
        // NullPointerException.
        reportsViewModel.getReports().observe(owner, result -> {
            Either<Exception, ImmutableList<Report2>> e = result.getOther();
            DeviceId deviceId = result.getDeviceId();
            // A Left result, meaning an exception, is ignored, so the list keeps whatever it
            // showed before.
            if (e.isRight()) {
                listAdapter.setReports(requireContext(), e.getRightUnsafe(), deviceId);
                // Only a non-empty successful list stamps the last-updated time; an empty list
                // leaves it unchanged.
                if (e.getRightUnsafe().size() > 0) {
                    reportsViewModel.setLastUpdated(new Instant());
                }
            }
        });
    }

}
