/*
 * Bottom sheet for a walking leg that leads to a transit leg, for the card position stored in the
 * arguments. The lifecycle matches the other step sheets: onCreateView binds the views, then
 * onActivityCreated observes the activity-scoped ObreRioViewModel step data. Each emission finds
 * the walking step and its paired following transit leg, and shows that leg condensed along with
 * the walking duration. The heading and instruction depend on whether the transit leg starts at a
 * hailing point or a stop. The timing row shows either the vehicle headway or the arrival time at
 * that first waypoint. The advisories value is read once per emission to decide rerouting, not
 * observed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.map.TimeFormatter;
import app.map.TransitViewHelper;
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

public final class WalkingIntermediateStepFragment extends BottomSheetDialogFragment {
	public static final String TAG = WalkingIntermediateStepFragment.class.getName();
	public static final String EXTRA_CURRENT_CARD_POSITION = "extra_current_card_position";

	// Our ViewModel
	public ObreRioViewModel viewModel;

	// The position of the Itinerary Card that spawned a BottomSheet
	public int cardPosition;

	// Views
	public TextView instructionText;
	public TextView durationText;
	public TextView headingText;
	public CondensedItineraryView condensedItinerary;
	public TextView arrivalFrequencyLabel;
	public TimeWithLivenessView arrivalTimeView;
	public WalkingTransitStepDirectionsListView directionsList;

	/**
	 * The position is kept in the arguments so it survives recreation. onActivityCreated reads it
	 * back with the same key.
	 */
	public static WalkingIntermediateStepFragment newInstance(final int itineraryCardPosition) {
		final WalkingIntermediateStepFragment result = new WalkingIntermediateStepFragment();

		final Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_CURRENT_CARD_POSITION, itineraryCardPosition);
		result.setArguments(arguments);

		return result;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Grab the Position of this Step
		cardPosition = Objects.requireNonNull(getArguments()).getInt(EXTRA_CURRENT_CARD_POSITION);

		// Grab a handle to our ViewModel
		viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ObreRioViewModel.class);

		// Grab the data for our current step and display it
		viewModel.getStep().observe(this, liveItineraryOptional -> {
			// An absent itinerary returns early, leaving the previous contents in place.
			if (!liveItineraryOptional.isPresent()) {
				return;
			}

			// Grab the selected ItineraryStep
			final Optional<ItineraryStepState> optionalState = liveItineraryOptional.get().findStep(WalkingLeg.class, cardPosition);
			// The step must be a WalkingLeg at cardPosition. Any other leg at that card throws
			// instead of rendering.
			if (!optionalState.isPresent()) {
				throw new IllegalStateException(WalkingIntermediateStepFragment.class.getName() + " expects a Walking Step!");
			}

			final ItineraryStepState<WalkingLeg> step = optionalState.get();

			// Grab a stable reference to the current Attributes
			final Optional<WalkingLegState> optionalWalkingLegs = step.asWalkingLegs();

			if (!optionalWalkingLegs.isPresent()) {
				throw new IllegalStateException(WalkingIntermediateStepFragment.class.getName() + " expects a Walking Leg!");
			}

			final WalkingLegState walkingLegs = optionalWalkingLegs.get();

			// This sheet describes walking to catch a vehicle, so a walking step with no paired
			// transit leg after it is treated as an error.
			final Optional<TransitLegState> optionalTransitLeg = step.transitLegPair();
			if (!optionalTransitLeg.isPresent()) {
				throw new IllegalStateException(WalkingIntermediateStepFragment.class.getName() + " expects a Transit Leg to follow the current Walking Leg!");
			}

			final TransitLegState transitLeg = optionalTransitLeg.get();

			// Grab whether our Itinerary is live
			final Optional<Advisory> advisoriesOptional = (Optional) viewModel.getAdvisories().getValue();
			// An unknown position (absent) counts as live through or(false); only steps known to
			// be behind the current one are shown as not live.
			final boolean isLive = !step.isBeforeCurrent().or(false);
			// getValue() on the advisories LiveData returns null until a value has been set, so
			// null is mapped to absent before checking for an unmatched reroute.
			final boolean isRerouting = TransitViewHelper.isUnmatchedReroute(advisoriesOptional == null ? Optional.<Advisory>absent() : advisoriesOptional);

			// Throws NullPointerException if the fragment has detached from its context.
			final Context context = Objects.requireNonNull(getContext());
			final Resources resources = getResources();

			// Show the following Transit Leg
			condensedItinerary.setSingleLeg(transitLeg.getValue());

			// Walking Duration time
			durationText.setText(TransitViewHelper.formatDuration(resources, walkingLegs.getOrFallback().getDuration().getStandardSeconds()));

			// Show the waypoint we're walking towards at the start of the next Transit Leg.
			final Optional<WaypointState<HailingWaypoint>> optionalHailingWaypointState = transitLeg.hailingWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
			final Optional<WaypointState<StopWaypoint>> optionalStopWaypointState = transitLeg.stopWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);

			// The hailing waypoint is checked first, so if both lookups were present the
			// share-taxi wording would win over the stop name.
			if (optionalHailingWaypointState.isPresent()) {
				headingText.setText(R.string.obreRio_stepInstruction_hailShareTaxi);
				instructionText.setText(R.string.obreRio_stepInstruction_walkToHail);
			} else if (optionalStopWaypointState.isPresent()) {
				headingText.setText(optionalStopWaypointState.get().getValue().getStop().getName());
				instructionText.setText(R.string.obreRio_stepInstruction_walkToStop);
			} else {
				// A first waypoint that is neither a hailing point nor a stop ends rendering with
				// IllegalArgumentException, unlike the IllegalStateException checks above.
				throw new IllegalArgumentException(WalkingIntermediateStepFragment.class.getName() + " expects a Transit Waypoint as the first Waypoint of the next Transit Leg!");
			}

			// Arrival Time
			arrivalTimeView.setTypeface(null, Typeface.BOLD);

			// When headway data exists, a frequency such as every 600 seconds is shown instead of
			// a specific arrival time. The same formatted duration feeds both the visible text and
			// the spoken message.
			if (transitLeg.getValue().getEstimatedDurationData().isPresent()) {
				final EstimatedDurationData estimatedDurationData = transitLeg.getValue().getEstimatedDurationData().get();

				arrivalFrequencyLabel.setVisibility(View.VISIBLE);
				arrivalFrequencyLabel.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

				final String formattedDurationTime = TransitViewHelper.formatDuration(resources, estimatedDurationData.getHeadway().getStandardSeconds());

				final String message = resources.getString(
						R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery, formattedDurationTime);

				TransitViewHelper.showTextState(arrivalTimeView, formattedDurationTime, message, isLive);
			} else {
				// GONE removes the label's space as well as hiding it. Clearing its text matters
				// because a later emission can switch from the headway branch to this one on the
				// same views.
				arrivalFrequencyLabel.setVisibility(View.GONE);
				arrivalFrequencyLabel.setText(null);

				// Only display the first waypoint of the transit leg immediately after a walking leg.
				final WaypointState<TransitWaypoint> firstTransitWaypointOfFollowingTransitLeg = transitLeg.transitWaypointFor(LegWaypoints.FIRST_WAYPOINT_INDEX);
				// The scheduled time comes from the fallback state and the estimated time from the
				// current value. Only the scheduled time is formatted into the message.
				final Instant scheduledTransitArrivalTime = firstTransitWaypointOfFollowingTransitLeg.getOrFallback().getArrivalTime();
				final Instant estimatedTransitArrivalTime = firstTransitWaypointOfFollowingTransitLeg.getValue().getArrivalTime();
				final String formattedTransitArrivalTime = TimeFormatter.formatTime(context, scheduledTransitArrivalTime.toDate());

				// Share taxis get the informal arrival wording; every other mode gets the formal
				// one.
				final String transitMessage = Mode.ShareTaxi == transitLeg.getValue().getLine().getMode()
											  ? resources.getString(R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt, formattedTransitArrivalTime)
											  : resources.getString(R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt, formattedTransitArrivalTime);

				// showTiming receives both times, plus the live and rerouting flags, so it can
				// present any difference between scheduled and estimated arrival.
				TransitViewHelper.showTiming(arrivalTimeView, scheduledTransitArrivalTime, estimatedTransitArrivalTime,
						transitMessage, isLive, isRerouting);
			}

			// Directions
			directionsList.setData((WalkingLeg) step.getOrFallback());
		});
	}

	/**
	 * Each view field bound here is dereferenced by the observer without a null check. The layout
	 * IDs must stay in sync with fragment_walking_intermediate_step_list_detail.
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Create our View
		final View result = inflater.inflate(R.layout.fragment_walking_intermediate_step_list_detail, container, false);

		// Grab the View references we care about.
		instructionText = result.findViewById(R.id.obreRio_walkingIntermediate_details_walkingInstruction);
		durationText = result.findViewById(R.id.obreRio_walkingIntermediate_details_walkingDuration);
		headingText = result.findViewById(R.id.obreRio_walkingIntermediate_details_stopWalkingToName);
		condensedItinerary = result.findViewById(R.id.obreRio_walkingIntermediate_details_condensedItinerary);
		arrivalFrequencyLabel = result.findViewById(R.id.obreRio_walkingIntermediate_details_vehicleArrivalTimeLabel);
		arrivalTimeView = result.findViewById(R.id.obreRio_walkingIntermediate_details_vehicleArrivalTime);
		directionsList = result.findViewById(R.id.obreRio_walkingIntermediate_details_directionsList);

		return result;
	}
}
