/*
 * Binds the card for a trip that is walking only, from one walking leg to the user's destination.
 * onContentInflated caches the views and makes the holder the card's click listener. bind fills in
 * the walk duration, a fixed instruction, the destination address and the arrival time taken from
 * the leg's last waypoint. It throws IllegalArgumentException if the step is not a walking leg or
 * if that last waypoint is not user specified.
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

public final class WalkingOnlyStepViewHolder extends StepViewHolder<WalkingLeg> {

    public CardView cardView;

    public DotIndicatorView dotIndicatorView;

    public TextView instructionText;

    public TextView durationText;

    public TextView endAddressText;

    public TimeWithLivenessView endTimeView;

    public WalkingOnlyStepViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_walking_only_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View contentView) {
        cardView = contentView.findViewById(R.id.obreRio_walkingOnly_cardView);
        dotIndicatorView = contentView.findViewById(R.id.obreRio_walkingOnly_dotIndicatorView);
        instructionText = contentView.findViewById(R.id.obreRio_walkingOnly_walkingInstruction);
        durationText = contentView.findViewById(R.id.obreRio_walkingOnly_walkingDuration);
        endAddressText = contentView.findViewById(R.id.obreRio_walkingOnly_endStreetAddress);
        endTimeView = contentView.findViewById(R.id.obreRio_walkingOnly_walkingEndTime);

        // Taps on the card are handled by the holder itself.
        cardView.setOnClickListener(this);
    }

    @Override
    public void bind(@NonNull ItineraryStepState<WalkingLeg> step, boolean alertUser) {
        // These reads need cardView to have been set by onContentInflated.
        Context context = cardView.getContext();
        Resources res = cardView.getResources();

        bindDotIndicator(dotIndicatorView, step.isCurrent(), step.getIndex(), step.getStepCount());

        // The duration is the step's stored length rather than the time left until arrival.
        long durationInSeconds = step.getStep().getDuration().getStandardSeconds();
        durationText.setText(TransitViewHelper.formatDuration(res, durationInSeconds));

        // The instruction and duration are written before the leg checks, so a bind that throws
        // leaves them already updated.
        instructionText.setText(R.string.obreRio_stepInstruction_walkToDestination);

        Optional<WalkingLegState> optWalkingState = step.asWalkingLegs();

        if (!optWalkingState.isPresent()) {
            throw new IllegalArgumentException(
                    WalkingOnlyStepViewHolder.class.getName()
                            + " expects the current ItineraryStep to be a Walking Leg!"
            );
        }

        // The address and arrival time shown here are available only from a user-specified last
        // waypoint.
        Optional<WaypointState<UserSpecifiedWaypoint>> optEndState = optWalkingState.get().userWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);

        if (!optEndState.isPresent()) {
            throw new IllegalArgumentException(
                    WalkingOnlyStepViewHolder.class.getName()
                            + " expects the last Waypoint of the Walking Leg to be a User Specified Waypoint!"
            );
        }

        WaypointState<UserSpecifiedWaypoint> endState = optEndState.get();

        // A missing address becomes null through orNull, which empties the text view.
        endAddressText.setText(endState.getWaypoint().getLocation().getAddress().orNull());

        // The arrival time comes from the destination waypoint itself, not from now plus the
        // duration.
        String endTime = TimeFormatter.formatTime(context, endState.getWaypoint().getArrivalTime().toDate());
        String endTimeContentDescription = res.getString(
                R.string.obreRio_contentDescription_walkingEnd_arriveAtDestinationAt,
                endTime
        );

        endTimeView.setTypeface(null, Typeface.BOLD);
        // The same formatted time is used for both the visible text and its accessibility
        // description.
        endTimeView.setLiveText(
                endTime,
                endTimeContentDescription,
                4);
    }

}
