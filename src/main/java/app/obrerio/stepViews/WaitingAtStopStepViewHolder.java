/*
 * Binds the card for waiting before a transit leg, using the transit leg state paired with the
 * wait step. Child views are cached in onContentInflated and read by bind. bind shows a countdown
 * to the first waypoint only for the current step, and chooses the icon and instruction by whether
 * the line is a share taxi. It then shows either the line's headway, when estimated-duration data
 * exists, or the first waypoint's arrival time through the shared timing helper. A missing transit
 * state, or a first waypoint that is not a stop, throws IllegalStateException.
 */
package app.obreRio.stepViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Instant;

import pellerex.transportapi.domain.EstimatedDurationData;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Wait;
import pellerex.transportapi.domain.Waypoint;

/**
 * Holder for the waiting layout; its view fields are null until onContentInflated runs.
 */
public final class WaitingAtStopStepViewHolder extends StepViewHolder<Wait> {

    public CardView cardView;

    public DotIndicatorView dotIndicatorView;

    public ImageView modeImage;

    public TextView instructionText;

    public TextView durationText;

    public TextView stopText;

    public CondensedItineraryView condensedItinerary;

    public TextView vehicleArrivalLabel;

    public TimeWithLivenessView vehicleArrivalTime;

    public WaitingAtStopStepViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_waiting_at_stop_step_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View contentView) {
        cardView = contentView.findViewById(R.id.obreRio_waitingAtStop_cardView);
        dotIndicatorView = contentView.findViewById(R.id.obreRio_waitingAtStop_dotIndicatorView);
        modeImage = contentView.findViewById(R.id.obreRio_waitingAtStop_modeView);
        instructionText = contentView.findViewById(R.id.obreRio_waitingAtStop_waitInstruction);
        durationText = contentView.findViewById(R.id.obreRio_waitingAtStop_waitingDuration);
        stopText = contentView.findViewById(R.id.obreRio_waitingAtStop_stopWaitingAtName);
        condensedItinerary = contentView.findViewById(R.id.obreRio_waitingAtStop_condensedItinerary);
        vehicleArrivalLabel = contentView.findViewById(R.id.obreRio_waitingAtStop_vehicleArrivalTimeLabel);
        vehicleArrivalTime = contentView.findViewById(R.id.obreRio_waitingAtStop_vehicleArrivalTime);
    }


    @Override
    public void bind(@NonNull ItineraryStepState<Wait> step, boolean alertUser) {
        // Reading from cardView requires onContentInflated to have run first.
        Context context = cardView.getContext();
        Resources res = cardView.getResources();

        bindDotIndicator(dotIndicatorView, step.isCurrent(), step.getIndex(), step.getStepCount());

        // The transit data comes from transitLegPair rather than from the wait step itself, so a
        // missing pair aborts the bind.
        Optional<TransitLegState> optTransitState = step.transitLegPair();

        if (!optTransitState.isPresent()) {
            throw new IllegalStateException(
                    WaitingAtStopStepViewHolder.class.getName()
                            + " expects a Transit Leg to follow the current Walking Leg!"
            );
        }

        TransitLegState stepState = optTransitState.get();

        condensedItinerary.setSingleLeg(stepState.getLeg());

        // The text is cleared first so that a non-current step, or a wait under one minute, shows
        // no duration rather than a value left over from an earlier bind.
        durationText.setText(null);

        if (step.isCurrent()) {
            // The same index is used below for stopWaypointAt and transitWaypointFor.
            WaypointState<?> firstWaypointState = stepState.waypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
            // waypointAt returns a wildcard state, so the waypoint is cast to Waypoint to reach
            // its arrival time.
            DateTime arrivalDateTime = ((Waypoint) firstWaypointState.getWaypoint()).getArrivalTime().toDateTime();
            Duration duration = new Duration(new DateTime(), arrivalDateTime);

            // Minutes are truncated: 59 seconds gives 0 and leaves the text empty, while 90
            // seconds gives 1 and formats all 90 seconds.
            if (duration.getStandardMinutes() >= 1) {
                durationText.setText(TransitViewHelper.formatDuration(
                        res,
                        duration.getStandardSeconds()
                ));
            }
        }

        Optional<WaypointState<StopWaypoint>> optFirstStopWaypointState = stepState.stopWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);

        // The first waypoint must be a stop, because its stop name is shown below; any other kind
        // fails the bind.
        if (!optFirstStopWaypointState.isPresent()) {
            throw new IllegalStateException(
                    WaitingAtStopStepViewHolder.class.getName()
                            + " expects a Stop Waypoint as the first Waypoint of the next Transit Leg!"
            );
        }

        WaypointState<StopWaypoint> firstStopWaypointState = optFirstStopWaypointState.get();

        // Share taxis get the walking icon and the rank instruction; every other mode gets the
        // clock icon and the stop instruction.
        if (Mode.ShareTaxi == stepState.getLeg().getLine().getMode()) {
            modeImage.setImageResource(R.drawable.ic_baseline_directions_walk_24px);
            instructionText.setText(R.string.obreRio_stepInstruction_waitAtRank);
        } else {
            modeImage.setImageResource(R.drawable.ic_baseline_access_time_24px);
            instructionText.setText(R.string.obreRio_stepInstruction_waitAtStop);
        }

        // The name is read through the previous waypoint of the first stop state.
        stopText.setText(firstStopWaypointState.getPreviousWaypoint().getStop().getName());

        Optional<Boolean> maybeBeforeCurrent = step.isBeforeCurrent();

        // This is false only when isBeforeCurrent is present and true.
        boolean isNotYetStarted = !maybeBeforeCurrent.isPresent() || !maybeBeforeCurrent.get();

        vehicleArrivalTime.setTypeface(null, Typeface.BOLD);

        // Estimated-duration data switches the display from a clock time to a headway; for
        // example, a 600-second headway is formatted and shown as the arrival frequency.
        if (stepState.getLegStep().getEstimatedDurationData().isPresent()) {
            EstimatedDurationData eddData = stepState.getLegStep().getEstimatedDurationData().get();

            vehicleArrivalLabel.setVisibility(View.VISIBLE);
            vehicleArrivalLabel.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

            String displayArrivalFrequency = TransitViewHelper.formatDuration(
                    res,
                    eddData.getHeadway().getStandardSeconds());

            // The accessibility text wraps the same formatted headway in approximate-frequency
            // wording.
            String scheduledArrivalFrequency = res.getString(
                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery,
                    displayArrivalFrequency
            );

            TransitViewHelper.showTextState(
                    vehicleArrivalTime,
                    displayArrivalFrequency,
                    scheduledArrivalFrequency,
                    isNotYetStarted);
        } else {
            // The label is hidden and cleared so that a label set by an earlier headway bind of
            // this holder does not remain.
            vehicleArrivalLabel.setVisibility(View.GONE);
            vehicleArrivalLabel.setText(null);

            WaypointState<TransitWaypoint> waypointState = stepState.transitWaypointFor(LegWaypoints.FIRST_WAYPOINT_INDEX);

            Instant arrivesAt = waypointState.getWaypoint().getArrivalTime();
            // The previous waypoint state's arrival is handed to showTiming together with the
            // current one.
            Instant arrivesAtLast = waypointState.getPreviousWaypoint().getArrivalTime();

            String displayArrivalTime = TimeFormatter.formatTime(context, arrivesAt.toDate());

            // Share taxis use the informal accessibility wording, and all other modes use the
            // formal one; both embed the same formatted time.
            String arrivesAtContentDescription = Mode.ShareTaxi == stepState.getLeg().getLine().getMode()
                    ? res.getString(
                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt,
                    displayArrivalTime
            )
                    : res.getString(
                    R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt,
                    displayArrivalTime
            );

            TransitViewHelper.showTiming(
                    vehicleArrivalTime,
                    arrivesAt,
                    arrivesAtLast,
                    arrivesAtContentDescription,
                    isNotYetStarted,
                    alertUser);
        }
    }
}
