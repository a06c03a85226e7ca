/*
 * Fills a list card for riding a transit leg: time left until the last stop, how many stops
 * remain, the last stop's name and its arrival time. bind treats the step itself as the transit
 * leg and uses the last observed waypoint to count the stops remaining. The times come from the
 * leg's last waypoint. This card also registers itself as click handler on the card and on the
 * condensed itinerary, so taps reach whatever listener the adapter installs.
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

import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Waypoint;

public final class TransitStepViewHolder extends StepViewHolder<TransitLeg> {
    public CardView cardView;
    public DotIndicatorView dotIndicator;
    public CondensedItineraryView condensedItinerary;

    public TextView durationText;
    public TextView instructionText;
    public TextView stopNameText;
    public TimeWithLivenessView arrivalTimeView;

    public TransitStepViewHolder(final @NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_transit_step_formal_item_view);
    }

    @Override
    public void onContentInflated(final @NonNull View view) {
        this.cardView = view.findViewById(R.id.obreRio_transitFormal_cardView);
        this.dotIndicator = view.findViewById(R.id.obreRio_transitFormal_dotIndicatorView);
        this.condensedItinerary = view.findViewById(R.id.obreRio_transitFormal_condensedItinerary);

        this.durationText = view.findViewById(R.id.obreRio_transitFormal_transitDuration);
        this.instructionText = view.findViewById(R.id.obreRio_transitFormal_transitInstruction);
        this.stopNameText = view.findViewById(R.id.obreRio_transitFormal_stopRidingTo);
        this.arrivalTimeView = view.findViewById(R.id.obreRio_transitFormal_stopRidingToArrivalTime);

        // Taps on either view go to onClick, which forwards them to the listener the adapter sets
        // on each bind.
        this.cardView.setOnClickListener(this);
        this.condensedItinerary.setOnClickListener(this);
    }

    @Override
    public void bind(final @NonNull ItineraryStepState<TransitLeg> stepState, final boolean rerouting) {
        final Context context = this.cardView.getContext();
        final Resources resources = this.cardView.getResources();

        bindDotIndicator(this.dotIndicator, stepState.isCurrent(), stepState.getIndex(),
                stepState.getStepCount());

        // asTransitLegs gives this step's own leg here, not a following one; without it the card
        // cannot be filled.
        final Optional<TransitLegState> nextTransitLeg = stepState.asTransitLegs();
        if (!nextTransitLeg.isPresent()) {
            throw new IllegalStateException(WaitingAtStopStepViewHolder.class.getName() + " expects a " +
                    "Transit Leg to follow the current Walking Leg!");
        }

        final TransitLegState transitLeg = nextTransitLeg.get();
        this.condensedItinerary.setSingleLeg(transitLeg.get());

        // The time to the last stop runs from the device clock now to the previous arrival time of
        // the leg's last waypoint.
        final Duration timeToStop = new Duration(
                new DateTime(),
                ((Waypoint) transitLeg.waypointAt(LegWaypoints.LAST_WAYPOINT_INDEX).getPrevious()).getArrivalTime().toDateTime());
        // Under one whole minute, including past times, the duration text is cleared.
        if (timeToStop.getStandardMinutes() >= 1) {
            // For example, 125 seconds ahead is 2 standard minutes, so 125 seconds is formatted.
            this.durationText.setText(TransitViewHelper.formatDuration(resources,
                    timeToStop.getStandardSeconds()));
        } else {
            this.durationText.setText("");
        }

        // Without an observed waypoint the number of stops left is unknown, so a placeholder
        // instruction is shown instead.
        final Optional<WaypointState<Waypoint>> nextWaypoint = stepState.getLastObservedWaypoint();
        if (nextWaypoint.isPresent()) {
            final Waypoint stopWaypoint = nextWaypoint.get().getPrevious();
            // With 10 waypoints and the last observed one at index 6, the next index is 7 and 10 −
            // 7 = 3 stops remain. Math.max keeps the count at 0 if the index runs past the count.
            final int nextWaypointIndex = stopWaypoint.getIndex() + 1;
            final int numStopsUntilGetOff = Math.max(0, transitLeg.getWaypointCount() - nextWaypointIndex);
            final String informalWaitMessage =
                    resources.getQuantityString(
                            R.plurals.obreRio_stepInstruction_getOffInXStops,
                            numStopsUntilGetOff,
                            numStopsUntilGetOff);
            final String authoritativeWaitMessage = resources.getString(
                    R.string.obreRio_stepInstruction_getOffAtNextStop_message_without_stopName);
            // Counts of 0 and 1 both show the get-off-at-next-stop message, so the plural text
            // appears only for 2 or more stops, although it is built every time.
            this.instructionText.setText(
                    numStopsUntilGetOff < 2 ? authoritativeWaitMessage : informalWaitMessage);
        } else {
            this.instructionText.setText(R.string.obreRio_stepInstruction_getOffInXStops_placeholder);
        }

        // The stop name and arrival times both come from the leg's last waypoint, so bind throws
        // when that waypoint is not a stop.
        final Optional<WaypointState<StopWaypoint>> finalWaypoint = transitLeg.stopWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);
        if (!finalWaypoint.isPresent()) {
            throw new IllegalStateException(TransitStepViewHolder.class.getName() + " expects a "
                    + "Stop Waypoint!");
        }

        final WaypointState<StopWaypoint> stopWaypoint = finalWaypoint.get();
        this.stopNameText.setText(stopWaypoint.get().getStop().getName());

        // getPrevious gives the time that is shown and spoken at the last stop; get gives the
        // compensated time passed with it.
        final Instant arrivalAtFinalStop = stopWaypoint.getPrevious().getArrivalTime();
        final Instant arrivalAtNextStopCompensated = stopWaypoint.get().getArrivalTime();

        final String contentDescription =
                resources.getString(
                        R.string.obreRio_contentDescription_transitFormal_vehicleArrivesAtLastStop,
                        TimeFormatter.formatTime(context, arrivalAtFinalStop.toDate()));

        this.arrivalTimeView.setTypeface(null, Typeface.BOLD);
        final Optional<Boolean> beforeCurrent = stepState.isBeforeCurrent();
        // Absent gives true, false gives true, and true gives false, so only steps known to be
        // behind the current one are toned down.
        final boolean isNoteworthy = !beforeCurrent.isPresent() || !beforeCurrent.get();

        TransitViewHelper.showTiming(
                this.arrivalTimeView,
                arrivalAtFinalStop,
                arrivalAtNextStopCompensated,
                contentDescription,
                isNoteworthy,
                rerouting);
    }
}
