/*
 * Binds a live-directions card for a transit leg, driven by the leg's last waypoint.
 * onContentInflated caches the child views in public fields, and bind reads them later, so
 * inflation must run before any bind. bind picks its text by whether a remaining distance is
 * known: with one, the instruction shows that distance and the duration is worded as approximate;
 * without one, the instruction depends on the waypoint kind. Both paths then pass the last
 * waypoint's arrival time to the shared timing helper.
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

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;

/**
 * Holder for the informal-transit layout; its public view fields stay null until onContentInflated
 * assigns them.
 */
public final class TransitInformalStepViewHolder extends StepViewHolder<TransitLeg> {

    public CardView cardView;

    public DotIndicatorView dotIndicatorView;

    public CondensedItineraryView condensedItinerary;

    public TextView durationText;

    public TextView instructionText;

    public TextView stopText;

    public TimeWithLivenessView arrivalTimeView;

    public TransitInformalStepViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_transit_step_informal_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View contentView) {
        cardView = contentView.findViewById(R.id.obreRio_transitInformal_cardView);
        dotIndicatorView = contentView.findViewById(R.id.obreRio_transitInformal_dotIndicatorView);
        condensedItinerary = contentView.findViewById(R.id.obreRio_transitInformal_condensedItinerary);
        durationText = contentView.findViewById(R.id.obreRio_transitInformal_transitDuration);
        instructionText = contentView.findViewById(R.id.obreRio_transitInformal_transitInstruction);
        stopText = contentView.findViewById(R.id.obreRio_transitInformal_stopRidingTo);
        arrivalTimeView = contentView.findViewById(R.id.obreRio_transitInformal_stopRidingToArrivalTime);
    }

    @Override
    public void bind(@NonNull ItineraryStepState<TransitLeg> step, boolean alertUser) {
        // Context and Resources come from the card view, so bind throws a NullPointerException if
        // onContentInflated has not yet set cardView.
        Context context = cardView.getContext();
        Resources res = cardView.getResources();

        bindDotIndicator(dotIndicatorView, step.isCurrent(), step.getIndex(), step.getStepCount());

        Optional<TransitLegState> optTransitState = step.asTransitLegs();

        // Without a transit state there is nothing to show, so bind fails fast with
        // IllegalStateException instead of leaving the card half filled.
        if (!optTransitState.isPresent()) {
            throw new IllegalStateException(
                    TransitInformalStepViewHolder.class.getName()
                            + " expects a Transit Leg to follow the current Walking Leg!"
            );
        }

        TransitLegState stepState = optTransitState.get();

        condensedItinerary.setSingleLeg(stepState.getLeg());

        // Every value below, including the duration, the stop text and the timing, is keyed to the
        // leg's final waypoint.
        WaypointState<TransitWaypoint> lastWaypointState = stepState.transitWaypointFor(LegWaypoints.LAST_WAYPOINT_INDEX);

        Optional<Distance> remainingDistance = step.getRemainingDistance();

        if (remainingDistance.isPresent()) {
            // The cast truncates toward zero, so 812.7 metres is formatted as 812.
            int remainingDistanceInMetres = (int) remainingDistance.get().getDistanceInMeters();
            instructionText.setText(res.getString(
                    R.string.obreRio_stepInstruction_getOffAtHailInDistance,
                    TransitViewHelper.formatDistance(res, remainingDistanceInMetres))
            );

            DateTime arrivalDateTime = lastWaypointState.getWaypoint().getArrivalTime().toDateTime();
            // The duration runs from now to the arrival: now 10:10 and arrival 10:25 give 900
            // standard seconds, and an arrival already past gives a negative duration.
            Duration remainingDuration = new Duration(new DateTime(), arrivalDateTime);

            durationText.setText(res.getString(
                    R.string.obreRio_stepTime_informal_durationApproximate,
                    TransitViewHelper.formatDuration(res, remainingDuration.getStandardSeconds()))
            );

            // The matches go by class in two single-case calls: a StopWaypoint writes its stop
            // name, and a HailingWaypoint clears stopText.
            FunctionalExtensions.effectfulMatch(lastWaypointState.getWaypoint())
                    .doOn(StopWaypoint.class, (stop) -> {
                        stopText.setText(stop.getStop().getName());
                    });

            FunctionalExtensions.effectfulMatch(lastWaypointState.getWaypoint())
                    .doOn(HailingWaypoint.class, (hail) -> {
                        stopText.setText(null);
                    });
        } else {
            // This is the same now-to-arrival duration as the other branch, shown without the
            // approximate wording.
            DateTime arrivalDateTime = lastWaypointState.getWaypoint().getArrivalTime().toDateTime();
            Duration remainingDuration = new Duration(new DateTime(), arrivalDateTime);

            durationText.setText(
                    TransitViewHelper.formatDuration(res, remainingDuration.getStandardSeconds())
            );

            // Here the waypoint kind sets both views: a stop gets the rank instruction plus the
            // stop name, and a hailing point gets fixed strings for both.
            FunctionalExtensions.effectfulMatch(lastWaypointState.getWaypoint())
                    .doOn(StopWaypoint.class, (stop) -> {
                        instructionText.setText(R.string.obreRio_stepInstruction_getOffAtTheRank);
                        stopText.setText(stop.getStop().getName());
                    });

            FunctionalExtensions.effectfulMatch(lastWaypointState.getWaypoint())
                    .doOn(HailingWaypoint.class, (hail) -> {
                        instructionText.setText(R.string.obreRio_stepInstruction_rideToHail);
                        stopText.setText(R.string.obreRio_stepInstruction_getOffAtHail);
                    });
        }

        Instant arrivesAt = lastWaypointState.getWaypoint().getArrivalTime();
        // The arrival on the previous waypoint state is passed to showTiming alongside the current
        // arrival.
        Instant arrivesAtLast = lastWaypointState.getPreviousWaypoint().getArrivalTime();

        // The accessibility description embeds only the current arrival time, formatted for the
        // device's context.
        String arrivesAtTimeContentDescription = res.getString(
                R.string.obreRio_contentDescription_transitInformal_vehicleArrivesAtLastStop,
                TimeFormatter.formatTime(context, arrivesAt.toDate()));

        arrivalTimeView.setTypeface(null, Typeface.BOLD);

        Optional<Boolean> maybeBeforeCurrent = step.isBeforeCurrent();

        // Only a present true from isBeforeCurrent makes this false; an absent value counts as not
        // yet started.
        boolean isNotYetStarted = !maybeBeforeCurrent.isPresent() || !maybeBeforeCurrent.get();

        // alertUser is passed straight through; this holder does no alerting of its own.
        TransitViewHelper.showTiming(
                arrivalTimeView,
                arrivesAt,
                arrivesAtLast,
                arrivesAtTimeContentDescription,
                isNotYetStarted,
                alertUser);
    }
}
