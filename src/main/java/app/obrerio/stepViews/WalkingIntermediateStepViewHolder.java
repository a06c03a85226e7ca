/*
 * Binds the card for walking to the start of a transit leg, which is either a stop or a hailing
 * point. The views are cached in onContentInflated, and the holder listens for clicks on both the
 * card and the condensed itinerary. bind reads the paired transit leg state, shows the walk
 * duration, and picks stop or hailing texts from the leg's first waypoint. It then shows either
 * the line's headway or the vehicle's arrival time through the shared helpers.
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
import app.obreRio.navigation.TransitLegState;
import app.obreRio.navigation.WaypointState;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.DotIndicatorView;
import com.pellerex.kobold.views.TimeWithLivenessView;

import org.joda.time.Instant;

import pellerex.transportapi.domain.EstimatedDurationData;
import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

/**
 * Holder for the intermediate-walk layout; its view fields are null until onContentInflated
 * assigns them.
 */
public final class WalkingIntermediateStepViewHolder extends StepViewHolder<WalkingLeg> {

    public CardView cardView;

    public DotIndicatorView dotIndicatorView;

    public TextView instructionText;

    public TextView durationText;

    public TextView stopNameText;

    public CondensedItineraryView condensedItinerary;

    public TextView arrivalLabel;

    public TimeWithLivenessView arrivalTimeView;

    public WalkingIntermediateStepViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_walking_intermediate_step_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View contentView) {
        cardView = contentView.findViewById(R.id.obreRio_walkingIntermediate_cardView);
        dotIndicatorView = contentView.findViewById(R.id.obreRio_walkingIntermediate_dotIndicatorView);
        instructionText = contentView.findViewById(R.id.obreRio_walkingIntermediate_walkingInstruction);
        durationText = contentView.findViewById(R.id.obreRio_walkingIntermediate_walkingDuration);
        stopNameText = contentView.findViewById(R.id.obreRio_walkingIntermediate_stopWalkingToName);
        condensedItinerary = contentView.findViewById(R.id.obreRio_walkingIntermediate_condensedItinerary);
        arrivalLabel = contentView.findViewById(R.id.obreRio_walkingIntermediate_vehicleArrivalTimeLabel);
        arrivalTimeView = contentView.findViewById(R.id.obreRio_walkingIntermediate_vehicleArrivalTime);

        cardView.setOnClickListener(this);
        // Taps on the condensed itinerary go to the same handler as taps on the card.
        condensedItinerary.setOnClickListener(this);
    }

    @Override
    public void bind(@NonNull ItineraryStepState<WalkingLeg> step, boolean alertUser) {
        // Context and Resources come from cardView, so onContentInflated must have run.
        Context context = cardView.getContext();
        Resources res = cardView.getResources();

        bindDotIndicator(dotIndicatorView, step.isCurrent(), step.getIndex(), step.getStepCount());

        // The walk has no vehicle data of its own; the line and arrival details all come from the
        // paired transit leg state.
        Optional<TransitLegState> optTransitState = step.transitLegPair();

        if (!optTransitState.isPresent()) {
            throw new IllegalStateException(
                    WalkingIntermediateStepViewHolder.class.getName()
                            + " expects a Transit Leg to follow the current Walking Leg!"
            );
        }

        TransitLegState stepState = optTransitState.get();

        condensedItinerary.setSingleLeg(stepState.getLeg());

        // The walk duration comes from the walking step, while all the arrival timing below comes
        // from the transit leg.
        long durationInSeconds = step.getStep().getDuration().getStandardSeconds();
        durationText.setText(TransitViewHelper.formatDuration(res, durationInSeconds));

        // Both lookups run up front, but the stop result is checked first, so a stop match wins if
        // both are present.
        Optional<WaypointState<HailingWaypoint>> optFirstHailingWaypointState = stepState.hailingWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
        Optional<WaypointState<StopWaypoint>> optFirstStopWaypointState = stepState.stopWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);

        if (optFirstStopWaypointState.isPresent()) {
            // The stop name is read through the previous waypoint of the first stop state.
            stopNameText.setText(optFirstStopWaypointState.get().getPreviousWaypoint().getStop().getName());
            instructionText.setText(R.string.obreRio_stepInstruction_walkToStop);
        } else if (optFirstHailingWaypointState.isPresent()) {
            stopNameText.setText(R.string.obreRio_stepInstruction_hailShareTaxi);
            instructionText.setText(R.string.obreRio_stepInstruction_walkToHail);
        } else {
            // A first waypoint that is neither a stop nor a hailing point ends the bind with
            // IllegalArgumentException.
            throw new IllegalArgumentException(
                    WalkingIntermediateStepViewHolder.class.getName()
                            + " expects a Transit Waypoint as the first Waypoint of the next Transit Leg!"
            );
        }

        Optional<Boolean> maybeBeforeCurrent = step.isBeforeCurrent();

        // Only a present true from isBeforeCurrent makes this false; an absent value counts as not
        // started.
        boolean isNotYetStarted = !maybeBeforeCurrent.isPresent() || !maybeBeforeCurrent.get();

        arrivalTimeView.setTypeface(null, Typeface.BOLD);

        // With headway data the label reads as a frequency and the value is the headway; for
        // example, 480 seconds is formatted for display. Without that data, the label is hidden
        // and a clock time is shown instead.
        if (stepState.getLegStep().getEstimatedDurationData().isPresent()) {
            EstimatedDurationData eddData = stepState.getLegStep().getEstimatedDurationData().get();

            arrivalLabel.setVisibility(View.VISIBLE);
            arrivalLabel.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

            String displayArrivalFrequency = TransitViewHelper.formatDuration(
                    res,
                    eddData.getHeadway().getStandardSeconds());

            String scheduledArrivalFrequency = res.getString(
                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery,
                    displayArrivalFrequency
            );

            TransitViewHelper.showTextState(
                    arrivalTimeView,
                    displayArrivalFrequency,
                    scheduledArrivalFrequency,
                    isNotYetStarted);
        } else {
            // The label is hidden and cleared so that text from an earlier headway bind does not
            // linger on this holder.
            arrivalLabel.setVisibility(View.GONE);
            arrivalLabel.setText(null);

            // The timing is keyed to the transit leg's first waypoint, where the walk ends.
            WaypointState<TransitWaypoint> waypointState = stepState.transitWaypointFor(LegWaypoints.FIRST_WAYPOINT_INDEX);

            Instant arrivesAt = waypointState.getWaypoint().getArrivalTime();
            Instant arrivesAtLast = waypointState.getPreviousWaypoint().getArrivalTime();

            String displayArrivalTime = TimeFormatter.formatTime(context, arrivesAt.toDate());

            // Share taxis get the informal accessibility wording, and all other modes get the
            // formal wording around the same formatted time.
            String arrivesAtContentDescription = Mode.ShareTaxi == stepState.getLeg().getLine().getMode()
                    ? res.getString(
                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt,
                    displayArrivalTime
            )
                    : res.getString(
                    R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt,
                    displayArrivalTime
            );

            // Both arrivals and the not-started flag go to showTiming, together with alertUser
            // unchanged.
            TransitViewHelper.showTiming(
                    arrivalTimeView,
                    arrivesAt,
                    arrivesAtLast,
                    arrivesAtContentDescription,
                    isNotYetStarted,
                    alertUser);
        }
    }
}
