/*
 * Shows route options between two stops: the start and end Segment arrives in the arguments, and
 * together with the chosen arrive-by or depart-at time it is pushed into the activity-shared
 * ItinerariesViewModel, whose LiveData this class then observes. onFragmentReady fetches the view
 * models, and onContextAvailable and every click listener dereference them, so they rely on that
 * callback having run first. The combined journey-plus-time result either starts a fetch or shows
 * a feedback message, and the itinerary result then decides which single child fragment (loading,
 * feedback or result list) fills the content container. Swapping ends or picking a time writes
 * back to the view model, and a swap also rewrites the fragment's arguments.
 */
package com.pellerex.kobold.ui.itineraryList;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import app.map.ConnectivityUtils;
import app.journey.JourneyRequest;
import app.analytics.ButtonClickEventBuilder;
import app.location.Segment;
import app.location.Stop2;
import app.itinerary.list.ItinerariesListFragment;
import app.itinerary.list.ItinerariesViewModel;
import app.location2.BaseLocationFragment;
import app.preferences.modes.PreferencesViewModel;
import app.modeconfig.ModeConfigViewModel;
import app.timetable.timepicker.TimePickerDialogFragment;
import app.timetable.timepicker.ArrivalDepartureTime;
import feedback.ActionableFeedbackFragment;
import feedback.FeedbackConfig;
import feedback.LoadingFeedbackFragment;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.R;
import com.pellerex.kobold.ui.specifyLocation.ToFromSelectionFragment;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows a list of possible routes for a journey.
 */
public final class JourneyFragment extends BaseLocationFragment {
    public static final String TAG = JourneyFragment.class.getName();
    /**
     * Bundle key written by createArguments and read back in onCreateView; both sides must use
     * this same key or the fragment starts with a null segment.
     */
    public static final String EXTRA_START_END_LOCATION = "extra_start_end_location";
    /**
     * Button id given to the retryable feedback messages (generic error, empty result, no
     * connectivity); the too-close message sets no button at all.
     */
    public static final int RETRY_ACTION_ID = 1;
    public ItinerariesViewModel journeyViewModel;
    public PreferencesViewModel locationsViewModel;
    public ModeConfigViewModel networkViewModel;
    public TextView originTextView;
    public TextView destinationTextView;
    public ViewGroup preferencesButton;
    public TextView departureTimeText;
    /**
     * Current journey ends, read from the arguments in onCreateView and replaced by the switch
     * button, which also mirrors it back into the arguments.
     */
    public Segment startEndLocation;
    /**
     * Selected arrive-by or depart-at time; it lives on the fragment instance, so it survives the
     * view being rebuilt and is only defaulted when still null.
     */
    public ArrivalDepartureTime journeyOptions;

    /**
     * Packs the segment under EXTRA_START_END_LOCATION; onCreateView unwraps the arguments with
     * requireNonNull, so the fragment must be created with this bundle or it throws when its view
     * is built.
     */
    public static Bundle createArguments(@NonNull Segment segment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_START_END_LOCATION, segment);
        return bundle;
    }

    private void showDateTimePicker(@NonNull Optional<DateTime> initialTime) {
        if (getChildFragmentManager().findFragmentByTag(TimePickerDialogFragment.TAG) != null) {
            // if a fragment with this tag already exists, don't create another one.
            return;
        }

        TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(initialTime);
        dialog.show(getChildFragmentManager(), TimePickerDialogFragment.TAG);
        // The listener is attached after show(); a picked time updates the local field, the view
        // model and the label together, so all three stay in step.
        dialog.setOnTimeSelectedListener(time -> {
            journeyOptions = time;
            journeyViewModel.setPreference(time);
            updateDepartureTimeText(time);
        });
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journey, container, false);

        //----------------------------------------------------------------------------------------//
        //      Set up the Views
        //----------------------------------------------------------------------------------------//
        ViewGroup backButtonLayout = view.findViewById(R.id.appBar_backButtonLayout);
        ViewGroup originLayout = view.findViewById(R.id.appBar_originLayout);
        originTextView = view.findViewById(R.id.appBar_originTextView);
        ViewGroup destinationLayout = view.findViewById(R.id.appBar_destinationLayout);
        destinationTextView = view.findViewById(R.id.appBar_destinationTextView);
        preferencesButton = view.findViewById(R.id.appBar_preferencesButtonLayout);
        ImageButton switchBtn = view.findViewById(R.id.appBar_switchOriginDestinationButton);
        ViewGroup departureTimeButtonLayout = view.findViewById(R.id.appBar_departureTimeButtonLayout);
        departureTimeText = view.findViewById(R.id.appBar_departureTimeTextView);

        //----------------------------------------------------------------------------------------//
        //      Configure the Views
        //----------------------------------------------------------------------------------------//
        startEndLocation = Objects.requireNonNull(getArguments()).getParcelable(EXTRA_START_END_LOCATION);

        // Defaulting only when unset means a time picked earlier is kept when the user returns
        // from another screen and the view is inflated again.
        if (this.journeyOptions == null) {
            this.journeyOptions = ArrivalDepartureTime.now();
        }
        updateDepartureTimeText(journeyOptions);

        //----------------------------------------------------------------------------------------//
        //      Setup the Listeners
        //----------------------------------------------------------------------------------------//
        switchBtn.setOnClickListener(v -> {
            track(ButtonClickEventBuilder
                    .create(requireContext())
                    .named("Switch Start and End")
                    .onResource(R.string.nav_label_journey_results));
            // reversed() swaps the ends; the new segment goes to the view model, whose journey
            // observer relabels both fields, and into the arguments, so the next onCreateView
            // reads the swapped order instead of the original one.
            startEndLocation = startEndLocation.reversed();
            journeyViewModel.setJourney(startEndLocation);
            setArguments(createArguments(startEndLocation));
        });

        // The up arrow navigates the user back to the main entry point.
        backButtonLayout.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(requireContext()).named("App Bar Up Navigation").onResource(R.string.nav_label_journey_results));
            // With inclusive set to false every destination above the main entry point is popped,
            // while the entry point itself stays on the stack and becomes visible.
            Navigation.findNavController(view).popBackStack(R.id.nav_mainAppEntryPoint, false);
        });

        originTextView.setHint(R.string.journeyView_appBar_contentDescription_origin_notSet);
        // Let the user change the origin.
        originLayout.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(v.getContext()).named("Change Start Location").onResource(R.string.nav_label_journey_results));

            // The whole current segment is passed, so the selection screen receives the existing
            // destination along with the origin being changed.
            Bundle args = ToFromSelectionFragment.createFromBundle(this.startEndLocation);
            Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, args);
        });

        destinationTextView.setHint(R.string.journeyView_appBar_contentDescription_destination_notSet);
        // Let the user change the destination.
        destinationLayout.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(requireContext()).named("Change End Location").onResource(R.string.nav_label_journey_results));

            Bundle args = ToFromSelectionFragment.createToBundle(this.startEndLocation);
            Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, args);
        });

        departureTimeButtonLayout.setOnClickListener(v ->
        {
            track(ButtonClickEventBuilder.create(requireContext()).named("Journey, Set Arrive by or Depart At").onResource(R.string.nav_label_journey_results));
            // The picker is seeded with the time currently chosen; showDateTimePicker ignores the
            // tap when a picker with its tag already exists.
            showDateTimePicker(Optional.of(journeyOptions.getTime()));
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from another screen redraws the label and re-sends
        // the current time choice to the view model.
        updateDepartureTimeText(journeyOptions);
        journeyViewModel.setPreference(journeyOptions);
    }

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity view, @Nullable Bundle savedInstanceState) {
        // ViewModelProviders.of(activity) scopes each view model to the hosting activity, so their
        // state outlives this fragment and is shared with other fragments of that activity.
        journeyViewModel = ViewModelProviders.of(view).get(ItinerariesViewModel.class);
        locationsViewModel = ViewModelProviders.of(view).get(PreferencesViewModel.class);
        networkViewModel = ViewModelProviders.of(view).get(ModeConfigViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner) {
        // The preferences button is shown only for a present true value; absent or false both hide
        // and disable it.
        networkViewModel.getAccessibleModes().observe(this, accessibleModes -> {
            if (accessibleModes.isPresent() && accessibleModes.get()) {
                showPreferencesButton();
            } else {
                hidePreferencesButton();
            }
        });

        journeyViewModel.getJourney().observe(owner, journey -> {
            // An absent journey clears both texts, letting the hints set in onCreateView show
            // through.
            if (!journey.isPresent()) {
                originTextView.setText(null);
                destinationTextView.setText(null);
                return;
            }

            // Get details for launching the route planner
            Segment segment = journey.get();

            // Fill in the from and to views based on the from and to location
            Stop2 from = segment.getStartOptional().orNull();
            // A missing start leaves the origin text as it was; only a present stop rewrites it.
            if (from != null) {
                // Type 4 marks the user's current location
                if (from.getType() == Stop2.TYPE_CURRENT_LOCATION) {
                    originTextView.setText(R.string.addressPlaceholder_yourLocation);
                } else {
                    // A non-empty label wins; a null or empty label falls back to the stop's name,
                    // e.g. a stop named "Central" with label "" shows "Central".
                    originTextView.setText(TextUtils.isEmpty(from.getLabel().orNull()) ? from.getName() : from.getLabel().orNull());
                }
            }

            Stop2 to = segment.getEndOptional().orNull();
            if (to != null) {
                if (to.getType() == Stop2.TYPE_CURRENT_LOCATION) {
                    destinationTextView.setText(R.string.addressPlaceholder_yourLocation);
                } else {
                    destinationTextView.setText(TextUtils.isEmpty(to.getLabel().orNull()) ? to.getName() : to.getLabel().orNull());
                }
            }
        });

        // Chooses what fills the content container: absent or in progress shows loading, an error
        // shows the retryable generic message, an empty result shows the no-routes message,
        // anything else shows the list.
        journeyViewModel.getItineraries().observe(owner, request -> {
            if (!request.isPresent() || request.get().isInProgress()) {
                // Currently loading or dormant. Show the waiting fragment
                showEmptyState();
            } else {
                // Error is tested before emptiness, so a failed request never shows the no-routes
                // message.
                if (request.get().isError()) {
                    showFeedback(new FeedbackConfig.Builder()
                            .setTitle(getString(R.string.feedback_error_genericUnrecoverable_title))
                            .setBody(getString(R.string.feedback_error_genericUnrecoverable_message))
                            .setButton(RETRY_ACTION_ID, getString(R.string.feedback_error_genericUnrecoverable_actionButton))
                            .build());
                } else if (request.get().hasNoItineraries()) {
                    showFeedback(new FeedbackConfig.Builder()
                            .setTitle(getString(R.string.feedback_error_journeys_emptyJourneyResult_title))
                            .setBody(getString(R.string.feedback_error_journeys_emptyJourneyResult_message))
                            .setButton(RETRY_ACTION_ID, getString(R.string.feedback_error_journeys_emptyJourneyResult_actionButton))
                            .build());
                } else {
                    showJourneyResults();
                }
            }
        });

        // ImmutableList.copyOf hands the view model its own immutable copy, so the view model
        // never sees later edits to the observed list.
        locationsViewModel
                .getAllApplicableModes()
                .observe(owner, modes -> journeyViewModel.setModes(ImmutableList.copyOf(modes)));

        // Only a request whose ends differ, made while the device reports a connection, reaches
        // fetchItineraries; an absent request shows loading, and the other two cases show feedback
        // without fetching.
        journeyViewModel.getCombinedResult().observe(owner, jRequestOptional -> {
            if (!jRequestOptional.isPresent()) {
                showEmptyState();
            } else {
                JourneyRequest request = jRequestOptional.get();
                if (request.getLocations().isDegenerate()) {
                    // the origin and destination are the same
                    showFeedback(new FeedbackConfig.Builder()
                            .setTitle(getString(R.string.feedback_error_journeys_tooClose_title))
                            .setBody(getString(R.string.feedback_error_journeys_tooClose_message))
                            .build());
                } else if (!ConnectivityUtils.isConnected(Objects.requireNonNull(getContext()))) {
                    // the device looks like it isn't connected to the internet.
                    showFeedback(new FeedbackConfig.Builder()
                            .setTitle(getString(R.string.feedback_error_genericConnectivity_title))
                            .setBody(getString(R.string.feedback_error_genericConnectivity_message))
                            .setButton(RETRY_ACTION_ID, getString(R.string.feedback_error_genericConnectivity_actionButton))
                            .build());
                    // there is a valid inputs to get from and to.
                } else {
                    journeyViewModel.fetchItineraries(request);
                }
            }
        });

        // Pushed after every observer above is registered, using the segment read in onCreateView
        // and the current time choice, so the observers react to this initial state.
        journeyViewModel.setJourney(startEndLocation);
        journeyViewModel.setPreference(journeyOptions);
    }

    /**
     * Current time shows a fixed depart-now text; an explicit time is formatted per the device
     * 12/24-hour setting, adding a weekday abbreviation when it is not today, then wrapped in the
     * arrive-by or depart-at string; e.g. 17:05 today gives "17:05" on a 24-hour device and "05:05
     * PM" otherwise.
     */
    private void updateDepartureTimeText(@NonNull ArrivalDepartureTime arrivalDepartureTime) {
        if (arrivalDepartureTime.isCurrent()) {
            departureTimeText.setText(R.string.journeyView_appBar_arriveDepartTime_departNow);
        } else if (arrivalDepartureTime.isExplicit()) {
            String time;
            if (arrivalDepartureTime.isToday()) {
                DateTimeFormatter formatter = DateFormat.is24HourFormat(getContext())
                        ? DateTimeFormat.forPattern("HH:mm")
                        : DateTimeFormat.forPattern("hh:mm a");
                time = arrivalDepartureTime.getTime().toString(formatter);
            } else {
                DateTimeFormatter formatter = DateFormat.is24HourFormat(getContext())
                        ? DateTimeFormat.forPattern("EEE HH:mm")
                        : DateTimeFormat.forPattern("EEE hh:mm a");
                time = arrivalDepartureTime.getTime().toString(formatter);
            }

            // An explicit time that is neither arrive-by nor depart-at leaves the text unchanged,
            // as does a time that is neither current nor explicit.
            if (arrivalDepartureTime.isArriveBy()) {
                departureTimeText.setText(getString(R.string.journeyView_appBar_arriveDepartTime_arriveBy, time));
            } else if (arrivalDepartureTime.isDepartAt()) {
                departureTimeText.setText(getString(R.string.journeyView_appBar_arriveDepartTime_departAt, time));
            }
        }
    }

    private void showJourneyResults() {
        // Do nothing if the itineraries fragment already exists.
        if (getChildFragmentManager().findFragmentByTag(ItinerariesListFragment.TAG) != null) return;

        // replace swaps out whichever loading or feedback child holds the container, and the
        // transaction is kept off the back stack, so Back leaves the screen instead of restoring
        // an earlier state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.journeyFragment_contentContainer, ItinerariesListFragment.newInstance(), ItinerariesListFragment.TAG)
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * Like the results check, this tag lookup stops repeated loading emissions from recreating the
     * loading fragment each time.
     */
    private void showEmptyState() {
        if (getChildFragmentManager().findFragmentByTag(LoadingFeedbackFragment.TAG) != null) return;
        getChildFragmentManager().beginTransaction()
                .replace(
                        R.id.journeyFragment_contentContainer
                        , LoadingFeedbackFragment.newInstance(Optional.absent())
                        , LoadingFeedbackFragment.TAG
                )
                .disallowAddToBackStack()
                .commit();
    }

    private void hidePreferencesButton() {
        preferencesButton.setVisibility(View.GONE);
        preferencesButton.setEnabled(false);
    }

    private void showPreferencesButton() {
        preferencesButton.setVisibility(View.VISIBLE);
        preferencesButton.setEnabled(true);
        // The listener is set again each time the button is shown, replacing the previous one.
        preferencesButton.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(requireContext()).named("Settings").onResource(R.string.nav_label_journey_results));
            Navigation.findNavController(requireView()).navigate(R.id.nav_journeyPreferencesFragment);
        });
    }

    /**
     * An existing feedback fragment is rebound with the new config instead of being replaced, so
     * moving from one message to another keeps the same child fragment.
     */
    private void showFeedback(@NonNull FeedbackConfig feedbackConfig) {
        ActionableFeedbackFragment feedbackFragment = (ActionableFeedbackFragment) getChildFragmentManager().findFragmentByTag(ActionableFeedbackFragment.TAG);
        if (feedbackFragment != null) {
            // update the feedback fragment's config
            feedbackFragment.bind(feedbackConfig);
        } else {
            // add a new feedback fragment
            feedbackFragment = ActionableFeedbackFragment.newInstance(feedbackConfig);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.journeyFragment_contentContainer
                            , feedbackFragment
                            , ActionableFeedbackFragment.TAG
                    )
                    .disallowAddToBackStack()
                    .commit();
        }
    }
}
