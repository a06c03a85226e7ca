/*
 * Shows the commuter reports around the user by swapping one child fragment inside the content
 * container: a loading screen, the report list or a feedback message. Which one is shown follows
 * the reports LiveData, which is observed in onContextAvailable using the activity-scoped view
 * models assigned in onFragmentReady. The location LiveData is observed as well, and a waiting
 * dialog appears while no location is known. The toolbar Up button, the system back button and
 * that dialog's cancel action all leave through navigateBack. That method first tries the
 * itinerary details screen when the shared dismissed flag says the screen was opened from there.
 */
package com.pellerex.kobold.ui.daldezo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import app.analytics.ButtonClickEventBuilder;
import app.feedback.Report2;
import app.obrerio.ObreRioViewModel;
import feedback.ActionableFeedbackFragment;
import feedback.FeedbackConfig;
import feedback.LoadingFeedbackFragment;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.location2.LocationRequirementsViewModel;
import app.reports.viewmodel.CommuterReportViewModel;
import app.daldezo.composingflow.WaitingForLocationDialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.R;

import pellerex.transportapi.Either;

/**
 * Displays commuter reports.
 */
public final class DaldeZoFragment extends BaseLocationFragment {

    /**
     * Obtained from the activity scope in onFragmentReady, so the same instance is shared with
     * other fragments of this activity.
     */
    public CurrentLocationViewModel profileViewModel;

    /**
     * Its getReports LiveData decides which child fragment fills the content container.
     */
    public CommuterReportViewModel reportsViewModel;

    /**
     * Its dismissed value is copied into openedFromItinerary on every emission.
     */
    public ObreRioViewModel stateViewModel;

    /**
     * Assigned in onCreateView; shown next to the list or feedback and hidden while loading.
     */
    public FloatingActionButton newReportFab;
    /**
     * Stays false until the dismissed LiveData emits, so back navigation before then skips the
     * itinerary attempt.
     */
    public boolean openedFromItinerary;

    /**
     * The list replaces whatever child sits in the container, with no back stack entry, so back
     * never returns to the loading screen.
     */
    private void showReportList () {
        // Prevent the UI from "flashing" if an interface is already available
        if (getChildFragmentManager().findFragmentByTag((app.feature.daldezo.DaldeZoFragment.TAG)) != null) {
            return;
        }
        newReportFab.show();

        app.feature.daldezo.DaldeZoFragment fragment = app.feature.daldezo.DaldeZoFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.daldeZo_contentContainer, fragment, app.feature.daldezo.DaldeZoFragment.TAG)
                                 .disallowAddToBackStack()
                                 .commit();
    }

    /**
     * The button is hidden here so a new report cannot be started while the list is still loading.
     */
    private void showLoadingFragment () {
        // Prevent the UI from "flashing" if an interface is already available
        if (getChildFragmentManager().findFragmentByTag((LoadingFeedbackFragment.TAG)) != null) {
            return;
        }

        newReportFab.hide();
        LoadingFeedbackFragment fragment = LoadingFeedbackFragment.newInstance(
            Optional.of(getString(R.string.feedback_loading_daldeZo_title)));
        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.daldeZo_contentContainer, fragment, LoadingFeedbackFragment.TAG)
                                 .disallowAddToBackStack()
                                 .commit();
    }

    /**
     * The reports listed are those around the user, so this screen waits for the location.
     */
    @NonNull
    @Override public LocationRequirementsViewModel.LocationRequired getRequirementLevel () {
        return LocationRequirementsViewModel.LocationRequired.ABSOLUTELY;
    }

    @Override public void onContextAvailable (@NonNull Context context, @NonNull LifecycleOwner owner) {
        // A Right with an empty list gives an informational message, a non-empty list gives the
        // list, and a Left gives an error message; a result that is neither leaves the screen
        // unchanged.
        reportsViewModel.getReports().observe(owner, (r) -> {
            Either<Exception,ImmutableList<Report2>> result = r.getOther();
            if (result.isRight()) {
                // An empty result is shown as feedback rather than as an empty list.
                if (result.getRightUnsafe().size() == 0) {
                    String title = getString(R.string.feedback_error_daldeZo_emptyResult_title);
                    String message = getString(R.string.feedback_error_daldeZo_emptyResult_message);
                    FeedbackConfig config = new FeedbackConfig.Builder().setIcon(R.drawable.ic_baseline_feedback_24px)
                                                                        .setTitle(title)
                                                                        .setBody(message)
                                                                        .build();
                    showFeedback(config);
                }
                else {
                    showReportList();
                }
            }
            else if (result.isLeft()) {
                String title = getString(R.string.feedback_error_daldeZo_unknown_title);
                String message = getString(R.string.feedback_error_daldeZo_unknown_message);
                FeedbackConfig config = new FeedbackConfig.Builder().setIcon(R.drawable.ic_baseline_error_outline_24px)
                                                                    .setTitle(title)
                                                                    .setBody(message)
                                                                    .build();
                showFeedback(config);
            }
        });

        // Copied to a field so the back handlers, which run later, read the latest value.
        stateViewModel.getDismissed().observe(owner, (dismissed) -> {
            openedFromItinerary = dismissed;
        });

        // A present location needs nothing; an absent one shows the dialog, whose cancel action
        // leaves with the current flag.
        profileViewModel.getLatestLatLong().observe(owner, (location) -> {
            if (location.isPresent()) {
                // Once we have a location, no further action is required.
                return;
            }

            WaitingForLocationDialogFragment.show(getChildFragmentManager(), () -> {
                // The user wants to cancel the process and go to the previous screen
                navigateBack((openedFromItinerary));
                // Returning will dismiss the alert
                return true;
            });
        });
    }

    @Override public void onFragmentReady (@NonNull FragmentActivity activity,
                                              @Nullable Bundle savedInstanceState) {
        // The reports and state view models come from the activity scope too, so their data
        // survives this fragment.
        reportsViewModel = ViewModelProviders.of(activity).get(CommuterReportViewModel.class);
        stateViewModel = ViewModelProviders.of(activity).get(ObreRioViewModel.class);
        profileViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
    }

    @Override public View onCreateView (@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_commuter_reports, container, false);

        Toolbar toolbar = view.findViewById(R.id.daldeZo_toolbar);
        setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
        // Up records the click and then takes the same path as the system back button.
        toolbar.setNavigationOnClickListener((button) -> {
            track(ButtonClickEventBuilder.create(button.getContext())
                                         .named("App Bar Up Navigation")
                                         .onResource(R.string.nav_label_reporting));
            navigateBack(openedFromItinerary);
        });

        // The callback is registered with this fragment as lifecycle owner, so it only acts while
        // the fragment is active; remove() stops a second back press from running navigateBack
        // again.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed () {
                navigateBack(openedFromItinerary);
                remove();
            }
        };
        requireActivity().getOnBackPressedDispatcher()
                         .addCallback(this, backPressedCallback);

        newReportFab = view.findViewById(R.id.daldeZo_newReport_fab);
        newReportFab.setOnClickListener((button) -> {
            track(ButtonClickEventBuilder.create(button.getContext())
                                         .named("Create New Report")
                                         .onResource(R.string.nav_label_reporting));
            Navigation.findNavController(view).navigate(R.id.action_reportsFragment_to_reportCreationFragment);
        });

        return view;
    }

    @Override public void onResume () {
        super.onResume();

        // A null value means the LiveData has never been set, which the observer cannot see. An
        // emitted empty Optional is handled by the observer instead.
        if (profileViewModel.getLatestLatLong().getValue() == null) {
            WaitingForLocationDialogFragment.show(getChildFragmentManager(), () -> {
                // The user wants to cancel the process and go to the previous screen
                navigateBack(openedFromItinerary);
                // Returning will dismiss the alert
                return true;
            });
        }
    }

    @Override public void onViewCreated (@NonNull View view,
                                         Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only on first creation; after a restore the fragment manager restores the child
        // fragment, and forcing the loading screen would replace it.
        if (savedInstanceState == null) {
            showLoadingFragment();
        }
    }

    /**
     * Tries three targets in order. With openedFromItinerary true but no itinerary details entry
     * on the stack, the first pop returns false. It then falls through to a plain pop, and then to
     * the main entry point.
     */
    private void navigateBack (boolean openedFromItinerary) {
        if (openedFromItinerary) {
            boolean success = Navigation.findNavController(requireView())
                                        .popBackStack(R.id.nav_itineraryDetailsFragment, false);
            if (success) {
                return;
            }
        }

        if (Navigation.findNavController(requireView()).popBackStack()) {
            return;
        }

        Navigation.findNavController(requireView()).popBackStack(R.id.nav_mainAppEntryPoint, false);
    }

    /**
     * An existing feedback fragment is rebound in place. For example, an empty-result message
     * followed by an error only changes the text.
     */
    private void showFeedback (@NonNull FeedbackConfig config) {
        // Prevent the UI from "flashing" if an interface is already available
        ActionableFeedbackFragment existingFragment = (ActionableFeedbackFragment) getChildFragmentManager().findFragmentByTag(
            ActionableFeedbackFragment.TAG);
        if (existingFragment != null) {
            existingFragment.bind(config);
            return;
        }

        // Unlike loading, a feedback screen still lets the user start a new report.
        newReportFab.show();

        ActionableFeedbackFragment fragment = ActionableFeedbackFragment.newInstance(config);
        getChildFragmentManager().beginTransaction()
                                 .replace(R.id.daldeZo_contentContainer, fragment, ActionableFeedbackFragment.TAG)
                                 .disallowAddToBackStack()
                                 .commit();
    }
}
