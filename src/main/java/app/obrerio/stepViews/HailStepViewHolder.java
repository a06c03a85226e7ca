/*
 * Fills a list card for a step where the rider waits to hail a vehicle, drawing its content from
 * the transit leg paired with this step rather than from the step itself. bind colours the dot
 * indicator and fails fast unless a transit leg follows and that leg starts with a hailing
 * waypoint. It then shows either how often the vehicle comes or when it is expected. Views are
 * looked up once in onContentInflated and reused for every bind, so each branch of bind resets
 * what the other branch sets.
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
import pellerex.transportapi.domain.Hail;
import pellerex.transportapi.domain.TransitWaypoint;

public final class HailStepViewHolder extends StepViewHolder<Hail> {
    /**
     * These view references stay null until onContentInflated runs, and bind reads them, so bind
     * only works after inflation.
     */
    public CardView cardView;
    public DotIndicatorView dotIndicator;
    public TextView instructionText;
    public CondensedItineraryView condensedItinerary;
    public TextView arrivalLabel;
    public TimeWithLivenessView arrivalTimeView;

    public HailStepViewHolder(final @NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_hail_step_item_view);
    }

    @Override
    public void onContentInflated(final @NonNull View view) {
        this.cardView = view.findViewById(R.id.obreRio_waitingAtHail_cardView);
        this.dotIndicator = view.findViewById(R.id.obreRio_waitingAtHail_dotIndicatorView);
        this.instructionText = view.findViewById(R.id.obreRio_waitingAtHail_waitInstruction);
        this.condensedItinerary = view.findViewById(R.id.obreRio_waitingAtHail_condensedItinerary);
        this.arrivalLabel = view.findViewById(R.id.obreRio_waitingAtHail_vehicleArrivalTimeLabel);
        this.arrivalTimeView = view.findViewById(R.id.obreRio_waitingAtHail_vehicleArrivalTime);
    }

    @Override
    public void bind(final @NonNull ItineraryStepState<Hail> stepState, final boolean rerouting) {
        final Context context = this.cardView.getContext();
        final Resources resources = this.cardView.getResources();

        bindDotIndicator(this.dotIndicator, stepState.isCurrent(), stepState.getIndex(),
                stepState.getStepCount());

        // transitLegPair supplies the leg this hail step leads into; with no such leg the card has
        // nothing to show, so bind throws instead of leaving it half filled.
        final Optional<TransitLegState> nextTransitLeg = stepState.transitLegPair();
        if (!nextTransitLeg.isPresent()) {
            throw new IllegalStateException(HailStepViewHolder.class.getName() + " expects a " +
                    "Transit Leg to follow the current Walking Leg!");
        }

        final TransitLegState transitLeg = nextTransitLeg.get();
        this.condensedItinerary.setSingleLeg(transitLeg.get());

        // transitWaypointFor further down uses the same index, so this check guards that
        // lookup.
        if (!transitLeg.hailingWaypointAt(LegWaypoints.FIRST_WAYPOINT_INDEX).isPresent()) {
            throw new IllegalStateException(HailStepViewHolder.class.getName() + " expects a Hail" +
                    " Waypoint as the first Waypoint of the next Transit Leg!");
        }

        this.instructionText.setText(R.string.obreRio_stepInstruction_waitAtHail);

        final Optional<Boolean> isBeforeCurrent = stepState.isBeforeCurrent();
        // Only a step known to lie before the current one is shown as not noteworthy: an absent
        // answer gives true, false gives true, and true gives false.
        final boolean isNoteworthy = !isBeforeCurrent.isPresent() || !isBeforeCurrent.get();

        // Bold is applied on every bind, before either branch runs, so both the headway and
        // clock-time displays use it.
        this.arrivalTimeView.setTypeface(null, Typeface.BOLD);

        // A leg with estimated duration data is shown by its headway instead of a clock time. For
        // example, a headway of 600 seconds is passed to formatDuration, and the label switches to
        // the arrival-frequency text.
        if (transitLeg.getLeg().getEstimatedDurationData().isPresent()) {
            final EstimatedDurationData estimatedDurationData =
                    transitLeg.getLeg().getEstimatedDurationData().get();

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
            // The label is hidden and its text is cleared so that a reused card keeps nothing from
            // an earlier headway bind.
            this.arrivalLabel.setVisibility(View.GONE);
            this.arrivalLabel.setText(null);

            final WaypointState<TransitWaypoint> transitWaypoint = transitLeg.transitWaypointFor(LegWaypoints.FIRST_WAYPOINT_INDEX);
            // The previous state of the first transit waypoint gives the time that is shown and
            // spoken. The current state's time is passed alongside it as the compensated time, and
            // showTiming also receives the rerouting flag.
            final Instant arrivalAtHail = transitWaypoint.getPrevious().getArrivalTime();
            final Instant arrivalCompensated = transitWaypoint.get().getArrivalTime();
            final String contentDescription =
                    resources.getString(
                            R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt,
                            TimeFormatter.formatTime(context, arrivalAtHail.toDate()));
            TransitViewHelper.showTiming(this.arrivalTimeView, arrivalAtHail, arrivalCompensated,
                    contentDescription, isNoteworthy, rerouting);
        }
    }
}
