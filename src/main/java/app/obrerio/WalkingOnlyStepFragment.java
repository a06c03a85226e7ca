/*
 * Bottom sheet for an itinerary that is a single walking leg straight to the destination, for the
 * card position given in the arguments. onCreateView binds the views, and onActivityCreated
 * observes the step data in the activity-scoped ObreRioViewModel. Each emission looks up the
 * walking step at that position and shows duration, instruction, destination address, arrival time
 * and turn directions. If the step, its leg state or a user-specified last waypoint is missing, it
 * throws IllegalStateException; an absent itinerary is skipped.
 */
package app.obrerio;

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
import app.obreRio.navigation.WaypointState;
import app.obreRio.navigation.WalkingLegState;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.TimeWithLivenessView;
import com.pellerex.kobold.views.WalkingTransitStepDirectionsListView;

import java.util.Objects;

import org.joda.time.base.AbstractInstant;

import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingOnlyStepFragment extends BottomSheetDialogFragment {
	public static final String TAG = WalkingOnlyStepFragment.class.getName();
	/**
	 * Written by newInstance and read in onActivityCreated, under the same key the other step
	 * sheets use.
	 */
	public static final String EXTRA_CURRENT_CARD_POSITION = "extra_current_card_position";

	// Our ViewModel
	public ObreRioViewModel viewModel;

	// The position of the Itinerary Card that spawned a BottomSheet
	public int cardPosition;

	// Views
	public TextView instructionText;
	public TextView durationText;
	public TextView addressText;
	public TimeWithLivenessView arrivalTimeView;
	public WalkingTransitStepDirectionsListView directionsList;

	/**
	 * Passing the position through the argument Bundle lets the system restore it when it
	 * recreates the fragment.
	 */
	public static WalkingOnlyStepFragment newInstance(final int itineraryCardPosition) {
		final WalkingOnlyStepFragment result = new WalkingOnlyStepFragment();

		final Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_CURRENT_CARD_POSITION, itineraryCardPosition);
		result.setArguments(arguments);

		return result;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		// This runs after onCreateView, so the view fields the observer uses are already bound.
		super.onActivityCreated(savedInstanceState);

		// Grab the Position of this Step
		cardPosition = Objects.requireNonNull(getArguments()).getInt(EXTRA_CURRENT_CARD_POSITION);

		// Grab a handle to our ViewModel
		viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ObreRioViewModel.class);

		// Grab the data for our current step and display it
		viewModel.getStep().observe(this, liveItineraryOptional -> {
			// With no itinerary yet, the observer does nothing and the views keep their earlier
			// contents.
			if (!liveItineraryOptional.isPresent()) {
				return;
			}

			// Grab the selected ItineraryStep
			final Optional<ItineraryStepState> optionalState = liveItineraryOptional.get().findStep(WalkingLeg.class, cardPosition);
			// The lookup filters by WalkingLeg and cardPosition. Opening this sheet for a
			// non-walking card crashes here.
			if (!optionalState.isPresent()) {
				throw new IllegalStateException(WalkingOnlyStepFragment.class.getName() + " expects a Walking Step!");
			}

			final ItineraryStepState<WalkingLeg> step = optionalState.get();

			final Resources resources = getResources();

			// Grab a stable reference to the current Attributes
			final Optional<WalkingLegState> optionalWalkingLegs = step.asWalkingLegs();
			if (!optionalWalkingLegs.isPresent()) {
				throw new IllegalStateException(WalkingOnlyStepFragment.class.getName() + " expects a Walking Leg!");
			}

			final WalkingLegState walkingLegs = optionalWalkingLegs.get();

			// Duration Time
			durationText.setText(TransitViewHelper.formatDuration(resources, walkingLegs.getOrFallback().getDuration().getStandardSeconds()));

			// Instruction
			instructionText.setText(R.string.obreRio_stepInstruction_walkToDestination);

			// Address
			// Show the final destination waypoint details
			final Optional<WaypointState<UserSpecifiedWaypoint>> optionalUserSpecifiedWaypointState = walkingLegs.userWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);
			if (!optionalUserSpecifiedWaypointState.isPresent()) {
				throw new IllegalStateException(WalkingOnlyStepFragment.class.getName() + " expects a Walking Waypoint as the final Waypoint!");
			}

			final WaypointState<UserSpecifiedWaypoint> finalDestinationState = optionalUserSpecifiedWaypointState.get();
			final UserSpecifiedWaypoint finalDestination = finalDestinationState.getValue();

			// Grab whether our Itinerary is live
			final boolean isLive = !step.isBeforeCurrent().or(false);

			// With no address present, orNull yields null and the TextView is left empty.
			addressText.setText(finalDestination.getLocation().getAddress().orNull());

			final AbstractInstant finalArrivalTime = finalDestinationState.getOrFallback().getArrivalTime();
			// Arrival is taken from the fallback waypoint state. requireNonNull throws if the
			// fragment is detached when the emission arrives.
			final String formattedFinalArrivalTime = TimeFormatter.formatTime(Objects.requireNonNull(getContext()), finalArrivalTime.toDate());
			final String message = resources.getString(R.string.obreRio_contentDescription_walkingEnd_arriveAtDestinationAt, formattedFinalArrivalTime);

			arrivalTimeView.setTypeface(null, Typeface.BOLD);

			// The short time text and the full sentence built from it are both handed to
			// showMessage, along with the live flag.
			TransitViewHelper.showMessage(arrivalTimeView, formattedFinalArrivalTime, message, isLive);

			// Directions
			directionsList.setData((WalkingLeg) step.getLeg());
		});
	}

	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Create our View
		final View result = inflater.inflate(R.layout.fragment_walking_only_step_list_detail, container, false);

		// Grab the View references we care about.
		instructionText = result.findViewById(R.id.obreRio_walkingOnly_details_walkingInstruction);
		durationText = result.findViewById(R.id.obreRio_walkingOnly_details_walkingDuration);
		addressText = result.findViewById(R.id.obreRio_walkingOnly_details_endStreetAddress);
		arrivalTimeView = result.findViewById(R.id.obreRio_walkingOnly_details_walkingEndTime);
		directionsList = result.findViewById(R.id.obreRio_walkingOnly_details_directionsList);

		return result;
	}
}
