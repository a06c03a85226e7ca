/*
 * Binds the card for a walking step that leads to a transit leg: its place in the step dots, the
 * walk duration, where to walk to, and when the vehicle comes. onContentInflated looks up the
 * views and registers the card and the condensed itinerary for clicks; it must run before bind,
 * which reads those fields. bind gets the next transit leg from the step state's transitLegPair
 * and reads that leg's first waypoint, through the FIRST_WAYPOINT_INDEX sentinel, for the stop or
 * hail point and the departure time. The followed values, through getOrFallback, give the walk
 * duration, the headway and the printed time, while the requested leg gives the mode and the
 * second time.
 */
package app.obreRio.stepViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.annotation.NonNull;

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
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingStartStepItemView extends StepViewHolder<WalkingLeg> {
    public CardView cardView;
    public TextView instructionView;
    public TextView durationView;
    public TextView stopNameView;
    public CondensedItineraryView itineraryView;
    public DotIndicatorView dotIndicatorView;
    public TextView arrivalLabelView;
    public TimeWithLivenessView arrivalTimeView;

    public WalkingStartStepItemView(@NonNull ViewGroup parent) {
        super(parent, R.layout.live_directions_walking_start_step_item_view);
    }

    @Override
    public void onContentInflated(@NonNull View rootView) {
        this.cardView = (CardView) rootView.findViewById(R.id.obreRio_walkingStart_cardView);
        this.dotIndicatorView = (DotIndicatorView) rootView.findViewById(
                R.id.obreRio_walkingStart_dotIndicatorView);
        this.instructionView = (TextView) rootView.findViewById(
                R.id.obreRio_walkingStart_walkingInstruction);
        this.durationView = (TextView) rootView.findViewById(
                R.id.obreRio_walkingStart_walkingDuration);
        this.stopNameView = (TextView) rootView.findViewById(
                R.id.obreRio_walkingStart_stopWalkingToName);
        this.itineraryView = (CondensedItineraryView) rootView.findViewById(
                R.id.obreRio_walkingStart_condensedItinerary);
        this.arrivalLabelView = (TextView) rootView.findViewById(
                R.id.obreRio_walkingStart_vehicleArrivalTimeLabel);
        this.arrivalTimeView = (TimeWithLivenessView) rootView.findViewById(
                R.id.obreRio_walkingStart_vehicleArrivalTime);

        // The holder itself is the click listener for both views.
        this.cardView.setOnClickListener(this);
        this.itineraryView.setOnClickListener(this);
    }

    @Override
    public void bind(@NonNull ItineraryStepState<WalkingLeg> stateLookup, boolean isLastVisibleStep) {
        final Context context = cardView.getContext();
        final Resources resources = cardView.getResources();

        // The current flag, position and step count come from the step state; the count is taken
        // from the requested itinerary.
        bindDotIndicator(dotIndicatorView, stateLookup.isCurrent(), stateLookup.getIndex(),
                stateLookup.getStepCount());

        final Optional<TransitLegState> maybeNextLegStateProvider = stateLookup.transitLegPair();
        // Absent when the next leg is missing or is not a TransitLeg; either way the card cannot
        // be built, so binding stops with an exception.
        if (!maybeNextLegStateProvider.isPresent()) {
            throw new IllegalStateException(WalkingOnlyStepViewHolder.class.getName() + " expects a Transit Leg to follow the current Walking Leg!");
        }

        final TransitLegState nextLegStateLookup = maybeNextLegStateProvider.get();

        // Walking
        itineraryView.setSingleLeg(nextLegStateLookup.getCurrent());
        // The duration comes from the followed walking leg when there is one, otherwise from the
        // requested leg.
        final long walkDurationSeconds = stateLookup.getOrFallback().getDuration().getStandardSeconds();
        durationView.setText(TransitViewHelper.formatDuration(resources, walkDurationSeconds));

        // Show the stop or hail location, depending on which exists.
        final Optional<WaypointState<HailingWaypoint>> maybeHailingWaypoint = nextLegStateLookup.hailingWaypointAt(
                LegWaypoints.FIRST_WAYPOINT_INDEX);

        // Both lookups read the next leg's first waypoint; both are made up front, and one is
        // chosen below.
        final Optional<WaypointState<StopWaypoint>> maybeStopWaypoint = nextLegStateLookup.stopWaypointAt(
                LegWaypoints.FIRST_WAYPOINT_INDEX);

        // A stop wins over a hail point when both typed lookups succeed; when neither does,
        // binding fails.
        if (maybeStopWaypoint.isPresent()) {
            stopNameView.setText(maybeStopWaypoint.get().getCurrent().getStop().getName());
            instructionView.setText(R.string.obreRio_stepInstruction_walkToStop);
        } else if (maybeHailingWaypoint.isPresent()) {
            stopNameView.setText(R.string.obreRio_stepInstruction_hailShareTaxi);
            instructionView.setText(R.string.obreRio_stepInstruction_walkToHail);
        } else {
            throw new IllegalArgumentException(WalkingStartStepItemView.class.getName() + " expects a Transit Waypoint as the first Waypoint of the next Transit Leg!");
        }

        // Arrival Time
        final Optional<Boolean> maybeBeforePrecedingIsCompleted = stateLookup.isBeforeCurrent();

        // True unless the step state positively reports this step as before the current one, so
        // missing navigation progress counts as true; for instance, step 1 with the current step
        // at 3 gives false.
        final boolean hasBeganWalking = !(maybeBeforePrecedingIsCompleted.isPresent()
                && maybeBeforePrecedingIsCompleted.get());

        // Reset the arrival time to bold.
        arrivalTimeView.setTypeface(null, Typeface.BOLD);

        // The followed transit leg when there is one, so the estimated-duration check and the
        // headway below use it.
        final TransitLeg nextLeg = nextLegStateLookup.getOrFallback();

        // Estimated-duration data switches the card from a clock time to an approximate interval
        // between vehicles.
        final boolean usingFrequencyBasedArrivalDepartureTime = nextLeg.getEstimatedDurationData().isPresent();

        if (usingFrequencyBasedArrivalDepartureTime) {
            final EstimatedDurationData frequencyData = nextLeg.getEstimatedDurationData().get();
            arrivalLabelView.setVisibility(View.VISIBLE);
            arrivalLabelView.setText(R.string.obreRio_stepItemView_arrivalFrequencyTimeLabel);

            // Formatted once and used both as the visible text and inside the spoken description.
            final long headwaySeconds = frequencyData.getHeadway().getStandardSeconds();
            String headwayStr = TransitViewHelper.formatDuration(resources, headwaySeconds);
            String contentDescription = resources.getString(
                    R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesApproximatelyEvery,
                    headwayStr);

            TransitViewHelper.showTextState(
                    arrivalTimeView,
                    headwayStr,
                    contentDescription,
                    hasBeganWalking);
        } else {
            // Hidden and cleared so that a label set by the frequency branch in an earlier bind of
            // this view does not remain.
            arrivalLabelView.setVisibility(View.GONE);
            arrivalLabelView.setText(null);

            final WaypointState<TransitWaypoint> firstWaypoint = nextLegStateLookup.transitWaypointFor(
                    LegWaypoints.FIRST_WAYPOINT_INDEX);

            // Takes both sides of the first waypoint: the followed-or-requested time here and the
            // requested-leg time below, and both are handed to showTiming.
            final Instant plainDeparture = firstWaypoint.getOrFallback().getArrivalTime();
            final Instant realTimeDeparture = firstWaypoint.getCurrent().getArrivalTime();

            // The spoken time uses only the followed-or-requested value.
            String arrivalTimeStr = TimeFormatter.formatTime(context, plainDeparture.toDate());

            final String contentDescription;
            Mode nextLegMode = nextLegStateLookup.getCurrent().getLine().getMode();

            // The mode comes from the requested leg; share taxis get the informal wording and
            // every other mode gets the formal one.
            if (Mode.ShareTaxi == nextLegMode) {
                // Use the informal variant for Shared Taxis
                contentDescription = resources.getString(
                        R.string.obreRio_contentDescription_stepTime_informal_vehicleArrivesAt,
                        arrivalTimeStr);

            } else {
                contentDescription = resources.getString(
                        R.string.obreRio_contentDescription_stepTime_formal_vehicleArrivesAt,
                        arrivalTimeStr);
            }

            // Both times are handed over with the two flags, and which one is shown is left to the
            // helper.
            TransitViewHelper.showTiming(arrivalTimeView,
                    plainDeparture,
                    realTimeDeparture,
                    contentDescription,
                    hasBeganWalking,
                    isLastVisibleStep);
        }
    }
}
