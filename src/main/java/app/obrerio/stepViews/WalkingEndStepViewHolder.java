/*
 * Binds the walking step that ends at the user's destination. onContentInflated caches the views
 * and registers the holder as the card's click listener. bind then fills in the walk duration, a
 * fixed instruction, the destination address and the arrival time. It throws
 * IllegalArgumentException when the step is not a walking leg or when the leg's last waypoint is
 * not user specified.
 */
package app.obreRio.stepViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.map.TimeFormatter;
import app.map.TransitViewHelper;
import app.obreRio.navigation.ItineraryStepState;
import app.obreRio.navigation.LegWaypoints;
import app.obreRio.navigation.WalkingLegState;
import app.obreRio.navigation.WaypointState;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.DotIndicatorView;
import com.pellerex.kobold.views.TimeWithLivenessView;

import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingEndStepViewHolder extends StepViewHolder<WalkingLeg> {

    public CardView cardView;

    public DotIndicatorView dotIndicatorView;

    public TextView instructionText;

    public TextView durationText;

    public TextView endAddressText;

    public TimeWithLivenessView endTimeView;

    public WalkingEndStepViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_walking_end_step_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View contentView) {
        cardView = contentView.findViewById(R.id.obreRio_walkingEnd_cardView);
        dotIndicatorView = contentView.findViewById(R.id.obreRio_walkingEnd_dotIndicatorView);
        instructionText = contentView.findViewById(R.id.obreRio_walkingEnd_walkingInstruction);
        durationText = contentView.findViewById(R.id.obreRio_walkingEnd_walkingDuration);
        endAddressText = contentView.findViewById(R.id.obreRio_walkingEnd_endStreetAddress);
        endTimeView = contentView.findViewById(R.id.obreRio_walkingEnd_walkingEndTime);

        // The holder itself receives taps on the card.
        cardView.setOnClickListener(this);
    }

    @Override
    public void bind(@NonNull ItineraryStepState<WalkingLeg> step, boolean alertUser) {
        // bind depends on cardView having been assigned in onContentInflated.
        Context context = cardView.getContext();
        Resources res = cardView.getResources();

        bindDotIndicator(dotIndicatorView, step.isCurrent(), step.getIndex(), step.getStepCount());

        // The duration comes from the step's own length, not from the clock, so it is the same on
        // every bind of the same step.
        long durationInSeconds = step.getStep().getDuration().getStandardSeconds();
        durationText.setText(TransitViewHelper.formatDuration(res, durationInSeconds));

        // The duration and instruction are set before the checks below, so a bind that throws has
        // already updated them.
        instructionText.setText(R.string.obreRio_stepInstruction_walkToDestination);

        Optional<WalkingLegState> optWalkingState = step.asWalkingLegs();

        if (!optWalkingState.isPresent()) {
            throw new IllegalArgumentException(
                    WalkingEndStepViewHolder.class.getName()
                            + " expects the current ItineraryStep to be a Walking Leg!"
            );
        }

        // Only a user-specified last waypoint carries the address and the arrival time shown here.
        Optional<WaypointState<UserSpecifiedWaypoint>> optEndState = optWalkingState.get().userWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);

        if (!optEndState.isPresent()) {
            throw new IllegalArgumentException(
                    WalkingEndStepViewHolder.class.getName()
                            + " expects the last Waypoint of the Walking Leg to be a User Specified Waypoint!"
            );
        }

        WaypointState<UserSpecifiedWaypoint> endState = optEndState.get();

        // An absent address becomes null through orNull, which blanks the text view.
        endAddressText.setText(endState.getWaypoint().getLocation().getAddress().orNull());

        // The arrival time comes from the destination waypoint, not from now plus the duration.
        String endTime = TimeFormatter.formatTime(context, endState.getWaypoint().getArrivalTime().toDate());
        String endTimeContentDescription = res.getString(
                R.string.obreRio_contentDescription_walkingEnd_arriveAtDestinationAt,
                endTime
        );

        endTimeView.setTypeface(null, Typeface.BOLD);
        // The same formatted time feeds both the visible text and its accessibility description.
        endTimeView.setLiveText(
                endTime,
                endTimeContentDescription,
                4
        );
    }

}
