/*
 * Bottom sheet showing the last walking leg of an itinerary, the walk to the final destination,
 * for the card position passed in the arguments. newInstance stores the position, and onCreateView
 * inflates the layout and binds the views. onActivityCreated then reads the position, gets the
 * activity-scoped ObreRioViewModel and observes its step data. Each emission finds the walking
 * step and fills in duration, instruction, destination address, arrival time and directions. If
 * the walking step, its leg state or a user-specified final waypoint is missing, it throws
 * IllegalStateException; an absent itinerary leaves the views as they were.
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

public final class WalkingEndStepFragment extends BottomSheetDialogFragment {
	public static final String TAG = WalkingEndStepFragment.class.getName();
	/**
	 * The same key string is used by the other step fragments. It is written by newInstance and
	 * read back in onActivityCreated.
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
	 * The position goes into the argument Bundle rather than a field, so it is restored when the
	 * system recreates the fragment.
	 */
	public static WalkingEndStepFragment newInstance(final int itineraryCardPosition) {
		final WalkingEndStepFragment result = new WalkingEndStepFragment();

		final Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_CURRENT_CARD_POSITION, itineraryCardPosition);
		result.setArguments(arguments);

		return result;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		// The observer below writes to views bound in onCreateView; the fragment lifecycle runs
		// onCreateView before this callback, so those fields are set by then.
		super.onActivityCreated(savedInstanceState);

		// Grab the Position of this Step
		cardPosition = Objects.requireNonNull(getArguments()).getInt(EXTRA_CURRENT_CARD_POSITION);

		// Grab a handle to our ViewModel
		viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ObreRioViewModel.class);

		// Grab the data for our current step and display it
		viewModel.getStep().observe(this, liveItineraryOptional -> {
			// No itinerary yet: return without touching the views, which keep whatever an earlier
			// emission showed.
			if (!liveItineraryOptional.isPresent()) {
				return;
			}

			// Grab the selected ItineraryStep
			final Optional<ItineraryStepState> optionalState = liveItineraryOptional.get().findStep(WalkingLeg.class, cardPosition);
			// The lookup matches both the leg class and the card position. A card at this position
			// that is not a walking step is treated as a programming error and crashes instead of
			// showing wrong data.
			if (!optionalState.isPresent()) {
				throw new IllegalStateException(WalkingEndStepFragment.class.getName() + " expects a Walking Step!");
			}

			final ItineraryStepState<WalkingLeg> step = optionalState.get();

			final Resources resources = getResources();

			// Grab a stable reference to the current Attributes
			final Optional<WalkingLegState> optionalWalkingLegs = step.asWalkingLegs();

			if (!optionalWalkingLegs.isPresent()) {
				throw new IllegalStateException(WalkingEndStepFragment.class.getName() + " expects a Walking Leg!");
			}

			final WalkingLegState walkingLegs = optionalWalkingLegs.get();
			// An absent isBeforeCurrent becomes false through or(false), so the step counts as
			// upcoming. Only a step known to lie before the current one is shown as not upcoming.
			final boolean isUpcoming = !step.isBeforeCurrent().or(false);

			// Duration Time
			// Our walkingDuration is time spent to walk to the final destination
			durationText.setText(TransitViewHelper.formatDuration(resources, walkingLegs.getOrFallback().getDuration().getStandardSeconds()));

			// Instruction
			instructionText.setText(R.string.obreRio_stepInstruction_walkToDestination);

			// Address
			// Show the final destination waypoint details
			final Optional<WaypointState<UserSpecifiedWaypoint>> optionalUserSpecifiedWaypointState = walkingLegs.userWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);
			// The destination is read from the waypoint at LAST_WAYPOINT_INDEX, and it must be a
			// user-specified waypoint.
			if (!optionalUserSpecifiedWaypointState.isPresent()) {
				throw new IllegalStateException(WalkingEndStepFragment.class.getName() + " expects a Walking Waypoint as the final Waypoint!");
			}

			final WaypointState<UserSpecifiedWaypoint> finalDestinationState = optionalUserSpecifiedWaypointState.get();
			final UserSpecifiedWaypoint finalDestination = finalDestinationState.getValue();

			// If the location has no address, orNull passes null, and the TextView shows empty
			// text.
			addressText.setText((finalDestination.getLocation().getAddress().orNull()));

			//Walking the end time display
			final AbstractInstant walkingEndTime = finalDestinationState.getOrFallback().getArrivalTime();
			// The arrival time comes from the fallback state, like the duration above.
			// requireNonNull throws if the fragment is no longer attached to a context.
			final String formattedWalkingEndTime = TimeFormatter.formatTime(Objects.requireNonNull(getContext()), walkingEndTime.toDate());

			// The same formatted time is put into a full sentence, which is passed to showMessage
			// along with the short time text.
			final String walkEndMessage = resources.getString(R.string.obreRio_contentDescription_walkingEnd_arriveAtDestinationAt, formattedWalkingEndTime);

			arrivalTimeView.setTypeface(null, Typeface.BOLD);

			// isUpcoming decides how showMessage presents the time, so a step already passed is
			// marked differently from one still ahead.
			TransitViewHelper.showMessage(arrivalTimeView, formattedWalkingEndTime, walkEndMessage, isUpcoming);

			// Directions
			directionsList.setData((WalkingLeg) step.getLeg());
		});
	}

	/**
	 * Inflates with attachToRoot false because the fragment manager attaches the returned view
	 * itself.
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Create our View
		final View result = inflater.inflate(R.layout.fragment_walking_end_step_list_detail, container, false);

		// Grab the View references we care about.
		instructionText = result.findViewById(R.id.obreRio_walkingEnd_details_walkingInstruction);
		durationText = result.findViewById(R.id.obreRio_walkingEnd_details_walkingDuration);
		addressText = result.findViewById(R.id.obreRio_walkingEnd_details_endStreetAddress);
		arrivalTimeView = result.findViewById(R.id.obreRio_walkingEnd_details_walkingEndTime);
		directionsList = result.findViewById(R.id.obreRio_walkingEnd_details_directionsList);

		return result;
	}
}
