/*
 * Bottom sheet that details one transit step, chosen by its card position. It shows the agency,
 * the time left until arrival, the stop to ride to with planned and live arrival, a get-off
 * instruction counting the remaining stops, and the stop list. onCreateView binds the views;
 * onActivityCreated then reads the position and observes the step and advisory streams of the
 * activity-scoped view model, so every step update renders the whole sheet again. If the step at
 * that position is not a transit leg ending at a stop waypoint, the observer throws
 * IllegalStateException.
 */
package app.obrerio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.map.TimeFormatter;
import app.map.TransitViewHelper;
import app.obreRio.navigation.ItineraryStepState;
import app.obreRio.navigation.LegWaypoints;
import app.obreRio.navigation.TransitLegState;
import app.obreRio.navigation.WaypointState;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.FormalTransitStepStopListView;
import com.pellerex.kobold.views.TimeWithLivenessView;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Instant;

import pellerex.routethink.domain.Advisory;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Waypoint;

public final class TransitStepFragment extends BottomSheetDialogFragment {
    public static final String TAG = TransitStepFragment.class.getName();
    /**
     * Argument key for the card position, which newInstance stores and onActivityCreated reads.
     */
    public static final String EXTRA_CURRENT_CARD_POSITION = "extra_current_card_position";

    public ObreRioViewModel viewModel;

    public int stepPosition;

    public TextView agencyNameView, durationView, instructionView, stopRidingToView;

    public CondensedItineraryView itineraryView;

    public TimeWithLivenessView arrivalTimeView;

    public FormalTransitStepStopListView stopListView;

    public TransitStepFragment() {
    }

    public static TransitStepFragment newInstance(final int currentCardPosition) {
        final TransitStepFragment fragment = new TransitStepFragment();

        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CURRENT_CARD_POSITION, currentCardPosition);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here because the views from onCreateView already exist; a fragment built without
        // newInstance has no arguments and fails here.
        stepPosition = Objects.requireNonNull(getArguments()).getInt(EXTRA_CURRENT_CARD_POSITION);
        viewModel = androidx.lifecycle.ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ObreRioViewModel.class);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        viewModel.getStep().observe(
                getViewLifecycleOwner(),
                optionalJourney -> {
                    if (!optionalJourney.isPresent()) {
                        return;
                    }

                    // Looks up the transit step at stepPosition; an absent result means the
                    // position does not point at a transit leg, and that is treated as a
                    // programming error.
                    final Optional<ItineraryStepState> optionalTransitStep =
                            optionalJourney.get().findStep(TransitLeg.class, stepPosition);
                    if (!optionalTransitStep.isPresent()) {
                        throw new IllegalStateException(TransitStepFragment.class.getName() + " expects a Transit Step!");
                    }

                    final ItineraryStepState step = optionalTransitStep.get();
                    final Optional<TransitLegState> optionalTransitLeg = step.asTransitLegs();
                    if (!optionalTransitLeg.isPresent()) {
                        throw new IllegalStateException(TransitStepFragment.class.getName() + " expects a Transit Leg!");
                    }
                    final TransitLegState leg = optionalTransitLeg.get();

                    agencyNameView.setText(leg.get().getLine().getAgency().getName());
                    itineraryView.setSingleLeg(leg.get());

                    // The leg's last waypoint must be a stop, because that stop is the destination
                    // shown to the rider.
                    final Optional<WaypointState<StopWaypoint>> optionalLastWaypoint = leg.stopWaypointAt(LegWaypoints.LAST_WAYPOINT_INDEX);
                    if (!optionalLastWaypoint.isPresent()) {
                        throw new IllegalStateException(TransitStepFragment.class.getName() + " expects a Stop Waypoint!");
                    }

                    final WaypointState<StopWaypoint> stopWaypointState = optionalLastWaypoint.get();
                    stopRidingToView.setText(stopWaypointState.get().getStop().getName());

                    // Try to estimate the no. of stops if we're "on this step"
                    final Optional<WaypointState<Waypoint>> optionalLatestObservedWaypoint = step.getLastObservedWaypoint();

                    // Time from now until arrival at the last waypoint. If arrival is 90 s away,
                    // getStandardMinutes is 1 and the duration is shown; at 45 s, or once arrival
                    // has passed, the value is below 1, so the text is left as it was from an
                    // earlier update.
                    final Duration untilArrival = new Duration(
                            new DateTime(),
                            leg.waypointAt(LegWaypoints.LAST_WAYPOINT_INDEX).getOrFallback().getArrivalTime().toDateTime());

                    if (untilArrival.getStandardMinutes() >= 1) {
                        durationView.setText(TransitViewHelper.formatDuration(
                                getResources(),
                                untilArrival.getStandardSeconds()));
                    }

                    // The planned time comes from getOrFallback and the live time from get on the
                    // same waypoint state; the remaining-time figure above uses the getOrFallback
                    // side.
                    final Instant plannedArrival = stopWaypointState.getOrFallback().getArrivalTime();
                    final Instant liveArrival = stopWaypointState.get().getArrivalTime();

                    // Show arrival time
                    final String timeString = TimeFormatter.formatTime(
                            Objects.requireNonNull(getContext()),
                            plannedArrival.toDate());
                    // The accessibility text states the planned arrival time.
                    final String timeContentDescription = getResources().getString(
                            R.string.obreRio_contentDescription_transitFormal_vehicleArrivesAtLastStop,
                            timeString);

                    arrivalTimeView.setTypeface(null, Typeface.BOLD);

                    final Optional<Boolean> optionalIsBeforeCurrent = step.isBeforeCurrent();
                    // Details are blurred unless isBeforeCurrent is present and true; an absent
                    // value blurs too.
                    final boolean shouldBlurDetails = !optionalIsBeforeCurrent.isPresent() || !optionalIsBeforeCurrent.get();

                    // A one-off snapshot of the current advisory, which is null before any value
                    // is set and is then mapped to absent; later advisory changes do not re-render
                    // this block, because the observer further down only switches the stop list
                    // mode.
                    final Optional<Advisory> optionalAdvisory =
                            viewModel.getAdvisories().getValue();
                    final boolean unmatched = TransitViewHelper.isUnmatchedReroute(
                            optionalAdvisory == null ? Optional.absent() : optionalAdvisory);

                    TransitViewHelper.showTiming(
                            arrivalTimeView,
                            plannedArrival,
                            liveArrival,
                            timeContentDescription,
                            shouldBlurDetails,
                            unmatched);

                    if (optionalLatestObservedWaypoint.isPresent()) {
                        final int latestObservedWaypointIndex = optionalLatestObservedWaypoint.get().getOrFallback().getIndex();
                        // Counts the stops after the latest observed one. With 8 waypoints and
                        // latest index 3, 8 − (3 + 1) = 4 stops; an index past the end is clamped
                        // to 0.
                        final int stopsRemaining = Math.max(
                                0,
                                leg.getWaypointCount() - (latestObservedWaypointIndex + 1));

                        // Android picks the plural form from the count, and the same count is
                        // formatted into the text.
                        final String interpolatedTransitInstruction = getResources().getQuantityString(
                                R.plurals.obreRio_stepInstruction_getOffInXStops,
                                stopsRemaining,
                                stopsRemaining);

                        String transitInstruction;
                        // With 0 or 1 stops left, the instruction names the destination stop
                        // instead of giving a count.
                        if (stopsRemaining < 2) {
                            // 0 or 1 stops left: name the stop to get off at
                            transitInstruction = String.format(
                                    getResources().getString(
                                            R.string.obreRio_stepInstruction_getOffAtNextStop_message),
                                    stopWaypointState.get().getStop().getName());
                        } else {
                            transitInstruction = interpolatedTransitInstruction;
                        }

                        instructionView.setText(transitInstruction);
                    } else {
                        // No waypoint has been observed yet, so a placeholder replaces the count.
                        instructionView.setText(
                                R.string.obreRio_stepInstruction_getOffInXStops_placeholder);
                    }

                    stopListView.setData(step);
                });

        // Any advisory change switches the stop list's live mode to whether the advisory is an
        // unmatched reroute.
        viewModel.getAdvisories().observe(
                getViewLifecycleOwner(),
                advisories -> stopListView.setLiveMode(TransitViewHelper.isUnmatchedReroute(advisories)));
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_formal_transit_step_stop_list_detail,
                container,
                false);

        agencyNameView = view.findViewById(R.id.obreRio_stopList_transitFormal_agencyName);
        itineraryView = view.findViewById(R.id.obreRio_stopList_transitFormal_condensedItinerary);
        durationView = view.findViewById(R.id.obreRio_stopList_transitFormal_transitDuration);
        instructionView = view.findViewById(R.id.obreRio_stopList_transitFormal_transitInstruction);
        stopRidingToView = view.findViewById(R.id.obreRio_stopList_transitFormal_stopRidingTo);
        arrivalTimeView = view.findViewById(R.id.obreRio_stopList_transitFormal_stopRidingToArrivalTime);
        stopListView = view.findViewById(R.id.obreRio_stopList_transitFormal_stopList);

        return view;
    }
}
