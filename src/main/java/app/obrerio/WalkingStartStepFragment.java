/*
 * Bottom sheet for a walking step that leads to a transit leg, chosen by card position. It shows
 * the walk duration, where to walk (a stop name or the share-taxi hailing text), the next transit
 * leg in condensed form, when the vehicle comes (its headway if estimated-duration data exists,
 * otherwise the planned and live time at the leg's first waypoint), and the walking directions.
 * The flow mirrors the transit sheet: onCreateView binds the views, and onActivityCreated observes
 * the step stream of the activity-scoped view model and renders everything again on each update.
 * The observer throws if the step is not a walking leg followed by a transit leg that starts at a
 * hailing or stop waypoint.
 */
package app.obrerio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.map.TimeFormatter;
import app.map.TransitViewHelper;
import app.obreRio.navigation.ItineraryNavigationState;
import app.obreRio.navigation.ItineraryStepState;
import app.obreRio.navigation.LegWaypoints;
import app.obreRio.navigation.TransitLegState;
import app.obreRio.navigation.WalkingLegState;
import app.obreRio.navigation.WaypointState;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.TimeWithLivenessView;
import com.pellerex.kobold.views.WalkingTransitStepDirectionsListView;

import java.util.Objects;

import org.joda.time.Instant;

import pellerex.routethink.domain.Advisory;
import pellerex.transportapi.domain.EstimatedDurationData;
import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingStartStepFragment extends BottomSheetDialogFragment {
    public static final String TAG = WalkingStartStepFragment.class.getName();
    public static final String EXTRA_CURRENT_CARD_POSITION = "extra_current_card_position";

    public ObreRioViewModel viewModel;

    public int stepPosition;

    public TextView durationView, walkingInstructionView;
    public TextView stopNameView;

    public CondensedItineraryView itineraryView;

    public TextView arrivalLabelView;
    public TimeWithLivenessView arrivalTimeView;

    public WalkingTransitStepDirectionsListView directionsListView;

    public WalkingStartStepFragment() {
    }

    public static WalkingStartStepFragment newInstance(final int currentCardPosition) {
        final WalkingStartStepFragment fragment = new WalkingStartStepFragment();

        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CURRENT_CARD_POSITION, currentCardPosition);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stepPosition = Objects.requireNonNull(getArguments()).getInt(EXTRA_CURRENT_CARD_POSITION);
        viewModel = androidx.lifecycle.ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ObreRioViewModel.class);

        // Observed with the fragment itself as owner, so the registration lasts as long as the
        // fragment rather than as long as its view.
        viewModel.getStep().observe(
                this,
                optionalJourney -> {
                    if (!optionalJourney.isPresent()) {
                        return;
                    }

                    final ItineraryNavigationState journey = optionalJourney.get();

                    // Looks up the walking step at stepPosition; an absent result means the
                    // position does not point at a walking leg.
                    final Optional<ItineraryStepState> optionalWalkingStep = journey.findStep(
                            WalkingLeg.class,
                            stepPosition);
                    if (!optionalWalkingStep.isPresent()) {
                        throw new IllegalStateException(WalkingStartStepFragment.class.getName() +
                                " expects a Walking Step!");
                    }

                    final ItineraryStepState step = optionalWalkingStep.get();
                    final Optional<WalkingLegState> optionalWalkingLeg = step.asWalkingLegs();
                    if (!optionalWalkingLeg.isPresent()) {
                        throw new IllegalStateException(WalkingStartStepFragment.class.getName() +
                                " expects a Walking Leg!");
                    }
                    final WalkingLegState walkingLeg = optionalWalkingLeg.get();

                    // This sheet is about walking to a vehicle, so a walking step without a paired
                    // transit leg is treated as an error.
                    final Optional<TransitLegState> optionalTransitLegPair = step.transitLegPair();
                    if (!optionalTransitLegPair.isPresent()) {
                        throw new IllegalStateException(WalkingStartStepFragment.class.getName() +
                                " expects a Transit Leg to follow the current Walking Leg!");
                    }
                    final TransitLegState transitLeg = optionalTransitLegPair.get();

                    final Context context = Objects.requireNonNull(getContext());
                    final Resources resources = getResources();

                    // The condensed view shows the upcoming transit leg, not the walk.
                    itineraryView.setSingleLeg(transitLeg.get());

                    // The walk duration is formatted from whole seconds of the leg's getOrFallback
                    // value.
                    durationView.setText(TransitViewHelper.formatDuration(
                            resources,
                            walkingLeg.getOrFallback().getDuration().getStandardSeconds()));

                    // Both lookups use FIRST_WAYPOINT_INDEX, which the error below calls the first
                    // waypoint of the next transit leg. Hailing is checked first, so if both are
                    // present the hailing text is shown.
                    final Optional<WaypointState<HailingWaypoint>> optionalHailingWaypoint =
                            transitLeg.hailingWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
                    final Optional<WaypointState<StopWaypoint>> optionalStopWaypoint =
                            transitLeg.stopWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
                    if (optionalHailingWaypoint.isPresent()) {
                        stopNameView.setText(R.string.obreRio_stepInstruction_hailShareTaxi);

                        walkingInstructionView.setText(R.string.obreRio_stepInstruction_walkToHail);
                    } else if (optionalStopWaypoint.isPresent()) {
                        final WaypointState<StopWaypoint> waypoint = optionalStopWaypoint.get();

                        stopNameView.setText(waypoint.get().getStop().getName());

                        walkingInstructionView.setText(R.string.obreRio_stepInstruction_walkToStop);
                    } else {
                        // Unlike the other checks in this observer, this one throws
                        // IllegalArgumentException.
                        throw new IllegalArgumentException(WalkingStartStepFragment.class.getName() +
                                " expects a Transit Waypoint as the first Waypoint of the next Transit Leg!");
                    }

                    final Optional<Boolean> optionalIsBeforeCurrent = step.isBeforeCurrent();
                    // Same rule as the transit sheet: blurred unless isBeforeCurrent is present
                    // and true.
                    final boolean shouldBlurDetails =
                            !optionalIsBeforeCurrent.isPresent() ||
                                    !optionalIsBeforeCurrent.get();

                    // A one-off snapshot of the advisory, with null (no value yet) mapped to
                    // absent; it only affects the timed branch below.
                    final Optional<Advisory> optionalAdvisory =
                            viewModel.getAdvisories().getValue();
                    final boolean unmatched = TransitViewHelper.isUnmatchedReroute(
                            optionalAdvisory == null ? Optional.absent() : optionalAdvisory);

                    arrivalTimeView.setTypeface(null, Typeface.BOLD);
                    // With estimated-duration data, the sheet shows how often the vehicle comes
                    // (its headway) instead of a clock time, and the unmatched-reroute flag is not
                    // used.
                    if (transitLeg.get().getEstimatedDurationData().isPresent()) {
                        // We have timing data!
                        final EstimatedDurationData estimatedDurationData =
                                transitLeg.get().getEstimatedDurationData().get();

                        // Set the label
                        arrivalLabelView.setVisibility(View.VISIBLE);
                        arrivalLabelView.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

                        final String frequency = TransitViewHelper.formatDuration(
                                resources,
                                estimatedDurationData.getHeadway().getStandardSeconds());

                        final String frequencyContentDescription = resources.getString(
                                R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery,
                                frequency);

                        TransitViewHelper.showTextState(
                                arrivalTimeView,
                                frequency,
                                frequencyContentDescription,
                                shouldBlurDetails);
                    } else {
                        // The label is hidden and its text cleared so that a frequency label from
                        // an earlier update does not linger.
                        arrivalLabelView.setVisibility(View.GONE);
                        arrivalLabelView.setText(null);

                        // Unlike the Optional lookups above, this lookup returns the waypoint
                        // state directly.
                        final WaypointState<TransitWaypoint> firstWaypoint =
                                transitLeg.transitWaypointFor(LegWaypoints.FIRST_WAYPOINT_INDEX);

                        final Instant plannedArrival = firstWaypoint.getOrFallback().getArrivalTime();
                        final Instant liveArrival = firstWaypoint.get().getArrivalTime();

                        final String timeString = TimeFormatter.formatTime(context, plannedArrival.toDate());
                        String timeContentDescription;
                        // Share taxis get the informal accessibility wording and every other mode
                        // gets the formal one; both include the planned time.
                        if (Mode.ShareTaxi == transitLeg.get().getLine().getMode()) {
                            timeContentDescription = resources.getString(
                                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt,
                                    timeString);
                        } else {
                            timeContentDescription = resources.getString(
                                    R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt,
                                    timeString);
                        }

                        // No timing data, show the planned and the live arrival time
                        TransitViewHelper.showTiming(
                                arrivalTimeView,
                                plannedArrival,
                                liveArrival,
                                timeContentDescription,
                                shouldBlurDetails,
                                unmatched);
                    }

                    // The cast to WalkingLeg depends on the step having matched WalkingLeg in
                    // findStep and asWalkingLegs above.
                    directionsListView.setData((WalkingLeg) step.getOrFallback());
                });
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_walking_start_step_list_detail,
                container,
                false);

        walkingInstructionView = view.findViewById(R.id.obreRio_walkingStart_details_walkingInstruction);
        durationView = view.findViewById(R.id.obreRio_walkingStart_details_walkingDuration);
        stopNameView = view.findViewById(R.id.obreRio_walkingStart_details_stopWalkingToName);
        itineraryView = view.findViewById(R.id.obreRio_walkingStart_details_condensedItinerary);
        arrivalLabelView = view.findViewById(R.id.obreRio_walkingStart_details_vehicleArrivalTimeLabel);
        arrivalTimeView = view.findViewById(R.id.obreRio_walkingStart_details_vehicleArrivalTime);
        directionsListView = view.findViewById(R.id.obreRio_walkingStart_details_directionsList);

        return view;
    }
}
