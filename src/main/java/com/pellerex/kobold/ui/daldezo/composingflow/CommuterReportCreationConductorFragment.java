/*
 * Runs the multi-page flow that composes and publishes a commuter report. It sets up the
 * three-page pager and keeps the progress dots and the back, next and send buttons in step with
 * the selected page. Report state from the fragment-scoped ComposingViewModel is turned into a
 * draft Report2, and location updates are fed back into that view model as the selection. Send
 * publishes the draft through setSaveRequest only when a draft exists and the current page
 * validates. The resulting save task is handed to ReportSaveCallback.
 */
package com.pellerex.kobold.ui.daldezo.composingflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import app.analytics.ButtonClickEventBuilder;
import app.feedback.Report2;
import app.feedback.ReportId;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.location2.LocationRequirementsViewModel;
import app.daldezo.composingflow.ComposingPagerAdapter;
import app.daldezo.composingflow.ComposingViewModel;
import app.daldezo.composingflow.ReportSaveCallback;
import app.daldezo.composingflow.WaitingForLocationDialogFragment;
import app.commuter.report.detail.model.ReportDetailState;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pellerex.kobold.R;
import com.pellerex.kobold.liveData.SimpleTaskWrapper;
import com.pellerex.kobold.views.OnboardingProgressView;

import java.util.UUID;

import org.joda.time.Instant;

public final class CommuterReportCreationConductorFragment extends BaseLocationFragment {

    public OnboardingProgressView onboardingProgressView;
    /**
     * Built with the child fragment manager, so the page fragments belong to this fragment.
     */
    public ComposingPagerAdapter pagerAdapter;
    public ComposingViewModel publishViewModel;
    public CurrentLocationViewModel profileViewModel;
    public CommuterReportComposingViewPager composingViewPager;

    /**
     * Absent until the report state emits a value; while absent, Send does nothing.
     */
    @NonNull
    public Optional<Report2> draftReport = Optional.absent();

    @Override public View onCreateView (@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuter_report_creation, container, false);

        Toolbar toolbar = view.findViewById(R.id.commuterReportCreate_toolbar);
        setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
        toolbar.setNavigationOnClickListener((button) -> {
            track(ButtonClickEventBuilder.create(button.getContext())
                                         .named("App Bar Up Navigation")
                                         .onResource(R.string.nav_label_report_creation));
            Navigation.findNavController(requireView()).popBackStack();
        });

        composingViewPager = view.findViewById(R.id.commuterReportCreate_viewPager);
        pagerAdapter = new ComposingPagerAdapter(getChildFragmentManager());
        // The field's declared type selects the ComposingPagerAdapter overload, which links the
        // adapter back to the pager; the PagerAdapter overload would throw.
        composingViewPager.setAdapter(pagerAdapter);

        // Every page change refreshes both the progress dots and the two buttons.
        composingViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected (int position) {
                showPagerProgress(position, pagerAdapter.getCount());
                updateNavigationButtons(position, pagerAdapter.getCount());
            }
        });

        onboardingProgressView = view.findViewById(R.id.commuterReportCreate_onboarding);

        // Page 0 is set up by hand because the listener only reports later selections.
        showPagerProgress(0, pagerAdapter.getCount());
        updateNavigationButtons(0, pagerAdapter.getCount());

        return view;
    }

    /**
     * The report is saved at the user's location, so this screen waits for it.
     */
    @NonNull
    @Override public LocationRequirementsViewModel.LocationRequired getRequirementLevel () {
        return LocationRequirementsViewModel.LocationRequired.ABSOLUTELY;
    }

    @Override public void onResume () {
        super.onResume();

        // Same never-set check as the reports screen; cancelling pops one screen back.
        if (profileViewModel.getLatestLatLong().getValue() == null) {
            WaitingForLocationDialogFragment.show(getChildFragmentManager(), () -> {
                // The user wants to cancel the process and go to the previous screen
                Navigation.findNavController(requireView()).popBackStack();
                // Returning will dismiss the alert
                return true;
            });
        }
    }

    private void updateNavigationButtons (int pageNumber, int pageCount) {
        // With three pages, page 0 shows only Next, page 2 shows Back and Send, and page 1 shows
        // Back and Next. Button 0 is the backward slot and button 1 the forward slot. With a
        // single page, the page 0 branch wins and no Send button appears.
        if (pageNumber == 0) {
            onboardingProgressView.disableButton(0);
            onboardingProgressView.hideButton(0);
            onboardingProgressView.showButton(1);
            onboardingProgressView.enableButton(1);
            onboardingProgressView.configureButton(1, R.string.daldeZoCreate_nextButton, "", nextClickListener);
        }
        else if (pageNumber == (pageCount - 1)) {
            onboardingProgressView.showButton(0);
            onboardingProgressView.enableButton(0);
            onboardingProgressView.configureButton(0, R.string.daldeZoCreate_backButton, "", backClickListener);

            onboardingProgressView.showButton(1);
            onboardingProgressView.enableButton(1);
            onboardingProgressView.configureButton(1, R.string.daldeZoCreate_sendButton, "",
                publishClickListener);
        }
        else {
            // The user should be able to navigate back or forward
            onboardingProgressView.showButton(0);
            onboardingProgressView.enableButton(0);
            onboardingProgressView.configureButton(0, R.string.daldeZoCreate_backButton, "", backClickListener);

            onboardingProgressView.showButton(1);
            onboardingProgressView.enableButton(1);
            onboardingProgressView.configureButton(1, R.string.daldeZoCreate_nextButton, "", nextClickListener);
        }
    }

    /**
     * Takes a zero-based page index and a page count.
     */
    private void showPagerProgress (int pageNumber, int pageCount) {
        // pageNumber is passed as the zero-based index. For the first of three pages the
        // description is formatted with 1 and 3.
        String barDescription = getString(
            R.string.daldeZoCreate_contentDescription_pagerProgress, pageNumber + 1, pageCount);
        onboardingProgressView.setDotIndicatorText(pageNumber, pageCount, barDescription);
    }

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            track(ButtonClickEventBuilder.create(requireContext())
                                         .named("Back")
                                         .onResource(R.string.nav_label_report_creation));
            // Animates the move; whether it happens is decided by the pager's navigability check.
            composingViewPager.goToPreviousPage(true);
        }
    };

    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            track(ButtonClickEventBuilder.create(requireContext())
                                         .named("Next")
                                         .onResource(R.string.nav_label_report_creation));
            // Does nothing unless the current page validates.
            composingViewPager.goToNextPage(true);
        }
    };

    public final View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override public void onClick (View v) {
            track(ButtonClickEventBuilder.create(requireContext())
                                         .named("Publish New Report")
                                         .onResource(R.string.nav_label_report_creation));

            // On the last page this checks validation of that page, not movement; both conditions
            // are needed before a save request is sent.
            if (draftReport.isPresent() && composingViewPager.canGoToNextPage()) {
                publishViewModel.setSaveRequest(draftReport.get());
            }
        }
    };

    @Override public void onContextAvailable (@NonNull Context context,
                                               @NonNull LifecycleOwner owner) {

        // Each emission builds a fresh draft with a new random id and the current time, so the id
        // changes whenever the state changes. The three empty collections start the report with no
        // entries.
        publishViewModel.getReportState().observe(owner, (optional) -> {
            if (optional.isPresent()) {
                ReportDetailState state = optional.get();

                String brand = getResources().getString(R.string.commuter_report_brand_field);
                // The brand string must be non-empty, otherwise IllegalArgumentException is thrown
                // while the draft is built.
                Preconditions.checkArgument(!TextUtils.isEmpty(brand));

                draftReport = Optional.of(new Report2(new ReportId(UUID.randomUUID()),
                    brand,
                    state.getNickname(),
                    state.getStopName(),
                    state.getKey(),
                    state.getDeviceId(),
                    state.getRouteName(),
                    new Instant(),
                    ImmutableList.of(),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    state.isTracked()));
            }
            else {
                draftReport = Optional.absent();
            }
        });

        // Unlike the reports screen, the location is passed to setSelection even when absent,
        // after the dialog has been shown.
        profileViewModel.getLatestLatLong().observe(owner, (location) -> {
            if (!location.isPresent()) {
                WaitingForLocationDialogFragment.show(getChildFragmentManager(), () -> {
                    // The user wants to cancel the process and go to the previous screen
                    Navigation.findNavController(requireView()).popBackStack();
                    // Returning will dismiss the alert
                    return true;
                });
            }
            publishViewModel.setSelection(location);
        });

        // Each save task is wrapped with this fragment's lifecycle, and the callback receives the
        // fragment itself.
        publishViewModel.getSaveTask().observe(owner, (result) ->
            new SimpleTaskWrapper<>(result, getLifecycle()).addListener(new ReportSaveCallback(this)));
    }

    @Override public void onFragmentReady (@NonNull FragmentActivity activity,
                                              @Nullable Bundle savedInstanceState) {
        // Composing state is scoped to this fragment, so it goes with the flow, while location is
        // shared through the activity.
        publishViewModel = ViewModelProviders.of(this).get(ComposingViewModel.class);
        profileViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
    }
}
