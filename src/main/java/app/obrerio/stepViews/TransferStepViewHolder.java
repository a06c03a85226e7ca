/*
 * Fills a list card for a transfer step: the stop the rider changes to, when the next vehicle
 * comes there, and, for the current step, the time left until then. bind reads the transit leg
 * paired with this step and requires that leg's first waypoint to be a stop. That stop's name, its
 * previous arrival time and its current arrival time drive the card. A leg with estimated duration
 * data shows a headway instead of a clock time and never a countdown. Fields are bound once in
 * onContentInflated and reset on each bind so that reused cards stay correct.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Instant;

import pellerex.transportapi.domain.EstimatedDurationData;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.Transfer;

public final class TransferStepViewHolder extends StepViewHolder<Transfer> {
    public CardView cardView;
    public DotIndicatorView dotIndicator;
    public TextView instructionText;
    public TextView durationText;
    public TextView stopNameText;
    public CondensedItineraryView condensedItinerary;
    public TextView arrivalLabel;
    public TimeWithLivenessView arrivalTimeView;

    public TransferStepViewHolder(final @NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_transfer_step_item_view);
    }

    @Override
    public void onContentInflated(final @NonNull View view) {
        this.cardView = view.findViewById(R.id.obreRio_transfer_cardView);
        this.dotIndicator = view.findViewById(R.id.obreRio_transfer_dotIndicatorView);
        this.instructionText = view.findViewById(R.id.obreRio_transfer_walkingInstruction);
        this.durationText = view.findViewById(R.id.obreRio_transfer_transferDuration);
        this.stopNameText = view.findViewById(R.id.obreRio_transfer_stopTransferringToName);
        this.condensedItinerary = view.findViewById(R.id.obreRio_transfer_condensedItinerary);
        this.arrivalLabel = view.findViewById(R.id.obreRio_transfer_vehicleArrivalTimeLabel);
        this.arrivalTimeView = view.findViewById(R.id.obreRio_transfer_vehicleArrivalTime);
    }

    @Override
    public void bind(final @NonNull ItineraryStepState<Transfer> stepState, final boolean rerouting) {
        final Context context = this.cardView.getContext();
        final Resources resources = this.cardView.getResources();

        bindDotIndicator(this.dotIndicator, stepState.isCurrent(), stepState.getIndex(), stepState.getStepCount());

        // The leg following this transfer is where the rider boards; without it the card cannot be
        // filled, so bind throws.
        final Optional<TransitLegState> transitLeg = stepState.transitLegPair();
        if (!transitLeg.isPresent()) {
            throw new IllegalStateException(TransferStepViewHolder.class.getName() + " expects a " +
                    "Transit Leg to follow the current Walking Leg!");
        }

        final TransitLegState transitLegState = transitLeg.get();
        this.condensedItinerary.setSingleLeg(transitLegState.get());

        // The first waypoint of that leg is the boarding point, and both the stop name and the
        // times come from it, so a waypoint that is not a stop is rejected.
        final Optional<WaypointState<StopWaypoint>> stopWaypoint = transitLegState.stopWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX);
        if (!stopWaypoint.isPresent()) {
            throw new IllegalArgumentException(TransferStepViewHolder.class.getName() + " expects a " +
                    "Stop Waypoint as the first Waypoint of the next Transit Leg!");
        }

        final WaypointState<StopWaypoint> nextTransitWaypoint = stopWaypoint.get();

        this.stopNameText.setText(nextTransitWaypoint.get().getStop().getName());
        this.instructionText.setText(R.string.obreRio_stepInstruction_transferTo);

        final Optional<Boolean> beforeCurrent = stepState.isBeforeCurrent();
        // Absent gives true, false gives true, and true gives false, so only a step known to be
        // behind the current one is toned down.
        final boolean isNoteworthy = !beforeCurrent.isPresent() || !beforeCurrent.get();

        // The text is cleared up front because only the current step in the clock-time branch
        // writes a countdown; every other path must leave it empty instead of keeping a value from
        // a reused card.
        this.durationText.setText(null);

        this.arrivalTimeView.setTypeface(null, Typeface.BOLD);

        // A headway replaces the clock time when estimated duration data exists. For example, a
        // headway of 300 seconds is formatted, and the label shows the arrival-frequency text.
        if (transitLegState.getLeg().getEstimatedDurationData().isPresent()) {
            final EstimatedDurationData estimatedDurationData =
                    transitLegState.getLeg().getEstimatedDurationData().get();

            this.arrivalLabel.setVisibility(View.VISIBLE);
            this.arrivalLabel.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

            final String arrivalFrequency =
                    TransitViewHelper.formatDuration(resources,
                            estimatedDurationData.getHeadway().getStandardSeconds());
            final String contentDescription =
                    resources.getString(
                            R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery,
                            arrivalFrequency);
            TransitViewHelper.showTextState(this.arrivalTimeView, arrivalFrequency,
                    contentDescription, isNoteworthy);
        } else {
            // The label is hidden and its text cleared so that nothing from a headway bind lingers
            // on a reused card.
            this.arrivalLabel.setVisibility(View.GONE);
            this.arrivalLabel.setText(null);

            // getPrevious gives the arrival time that is shown and spoken; get gives the
            // compensated time passed alongside it to showTiming.
            final Instant arrivalAtNextStop = nextTransitWaypoint.getPrevious().getArrivalTime();
            final Instant arrivalCompensated = nextTransitWaypoint.get().getArrivalTime();
            final String contentDescription =
                    resources.getString(
                            R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt,
                            TimeFormatter.formatTime(context, arrivalAtNextStop.toDate()));
            TransitViewHelper.showTiming(this.arrivalTimeView, arrivalAtNextStop, arrivalCompensated,
                    contentDescription, isNoteworthy, rerouting);

            // The countdown runs from the device clock now to the previous arrival time at the
            // stop. For example, 270 seconds ahead is 4 standard minutes, so 270 seconds is
            // formatted. At 45 seconds ahead, or at a time already past, the minutes are under 1
            // and the text stays empty.
            if (stepState.isCurrent()) {
                final Duration timeToTransfer = new Duration(
                        new DateTime(),
                        nextTransitWaypoint.getPrevious().getArrivalTime().toDateTime());
                if (timeToTransfer.getStandardMinutes() >= 1) {
                    this.durationText.setText(TransitViewHelper.formatDuration(resources,
                            timeToTransfer.getStandardSeconds()));
                }
            }
        }
    }
}
