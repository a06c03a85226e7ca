package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.TripKey;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents the data received in a formal trip update.
 */
public final class FormalTripUpdate extends TripUpdate {

    /**
     * Estimated stop times for the stops along the specified trip.
     */
    @NonNull
    public final ImmutableList<StopTime> estimatedStopTimes;

    /**
     * StopId of the last station encountered by the vehicle assigned to trip key
     */
    @NonNull
    public final Optional<StopId> lastWitnessedStopId;

    public FormalTripUpdate(@NonNull TripKey tripKey,
                            @NonNull ImmutableList<StopTime> estimatedStopTimes,
                            @NonNull Optional<StopId> lastWitnessedStopId,
                            @NonNull Distance remainingDistance) {
        super(tripKey, remainingDistance);
        this.estimatedStopTimes = estimatedStopTimes;
        this.lastWitnessedStopId = lastWitnessedStopId;
    }

    /**
     * Maps the stop times of all the stop waypoints in a TransitLeg into the ones contained in this
     * {@link FormalTripUpdate}, and returns a new transit leg with the same parameters and the
     * newly updated waypoints.
     *
     * @param original TransitLeg object into which the new stop times are mapped
     * @return new TransitLeg object with updated stop times, or the original if nothing changed
     */
    @NonNull
    private TransitLeg updateTransitLeg(@NonNull final TransitLeg original) {
        // Kept so the reference test below can tell whether mapIf handed back this same list.
        final ImmutableList<TransitWaypoint> waypoints = original.getWaypoints();

        final ImmutableList<TransitWaypoint> updatedWaypoints =
                FunctionalExtensions.mapIf(waypoints,
                        StopWaypoint.class,
                        this::updateWaypoint);

        // Returning the same leg when no waypoint changed is what lets the reference check in
        // updateItinerary report no change.
        if (waypoints == updatedWaypoints)
            return original;
        else
            return original.updateWaypoints(updatedWaypoints);
    }

    /**
     * Maps the stop times of one waypoint into the ones contained in this
     * {@link FormalTripUpdate}, and returns a new waypoint with updated times.
     *
     * @param waypoint Waypoint object into which the new stop times will be mapped
     * @return a new Waypoint object with updated stop times
     */
    @NonNull
    private StopWaypoint updateWaypoint(@NonNull final StopWaypoint waypoint) {
        final StopWaypoint w = waypoint;

        // The waypoint's stop id is matched against the stop id of each estimate.
        final Optional<StopTime> updatedStopTime = FunctionalExtensions.tryFind(
                this.estimatedStopTimes,
                t -> w.getStop().getId().equals(Objects.requireNonNull(t).getStopId()));

        if (updatedStopTime.isPresent())
            return waypoint.setArrivalTime(updatedStopTime.get().getEstimatedStopTime());

        // Returning the same instance makes a waypoint without an estimate count as unchanged.
        return waypoint;
    }


    @NonNull
    public ImmutableList<StopTime> getEstimatedStopTimes() {
        return this.estimatedStopTimes;
    }

    @NonNull
    public Optional<StopId> getLastWitnessedStopId() {
        return this.lastWitnessedStopId;
    }

    /**
     * Formal trip updates may apply if they have the same trip key.
     */
    @NonNull
    @Override
    public Itinerary updateItinerary(@NonNull Itinerary currentItinerary, @NonNull Itinerary updatedItinerary) {
        // Legs are read from updatedItinerary only; currentItinerary is not used here.
        final ImmutableList<Leg> updatedLegs = updatedItinerary.getLegs();
        final ImmutableList.Builder<Leg> resultBuilder = ImmutableList.builder();

        boolean updatedItineraryHasChanges = false;
        for (int i = 0; i < updatedLegs.size(); i++) {
            final Leg updatedItineraryLeg = updatedLegs.get(i);

            // This leg belongs to the updated trip, so apply the new stop times to it.
            if (this.hasSameTripKey(updatedItineraryLeg)) {
                // Any leg that shares the trip key must be a transit leg, otherwise
                // IllegalArgumentException is thrown.
                Preconditions.checkArgument(updatedItineraryLeg instanceof TransitLeg);

                final TransitLeg formerTransitLeg = (TransitLeg) updatedItineraryLeg;
                final Leg updatedTransitLeg = this.updateTransitLeg(formerTransitLeg);

                // If no reference change, we assume no update happened
                updatedItineraryHasChanges |= (updatedTransitLeg != formerTransitLeg);

                resultBuilder.add(updatedTransitLeg);

                // In case of next leg being a walking leg, start it at the departure time of the
                // transit leg's last waypoint.
                final Optional<? extends Leg> optionalNextLeg = updatedTransitLeg.getNextLeg(updatedItinerary);
                if (optionalNextLeg.isPresent() && optionalNextLeg.get() instanceof WalkingLeg) {
                    WalkingLeg walkingLeg = (WalkingLeg) optionalNextLeg.get();
                    // The last waypoint is cast to TransitWaypoint, so the transit leg must end on
                    // one.
                    final Leg updateWalkingLeg = walkingLeg
                            .setStartTime(((TransitWaypoint) updatedTransitLeg.getLastWaypoint()).getDepartureTime());
                    resultBuilder.add(updateWalkingLeg);
                    // The following walking leg was already added with its new start time, so the
                    // loop skips its original copy.
                    i++;
                }
            } else {
                resultBuilder.add(updatedItineraryLeg);
            }
        }

        // Only a changed transit leg sets the flag. A re-timed walking leg on its own is dropped
        // and the given itinerary is returned as it was.
        if (updatedItineraryHasChanges) {
            return updatedItinerary.setLegs(resultBuilder.build());
        } else {
            return updatedItinerary;
        }
    }

    @NonNull
    @Override
    public NavigationState updateNavigationState(
            @NonNull NavigationState currentState,
            @NonNull Itinerary updatedItinerary) {

        // Only update the navigation state if a last witnessed stop id is known.
        if (!this.lastWitnessedStopId.isPresent())
            return currentState;

        // Only on-leg and off-route states are updated.
        if (!(currentState instanceof OnLegNavigationState
                || currentState instanceof OffRouteNavigationState))
            return currentState;

        // Check we are really on a transit leg here, which might not be the case.
        if (!currentState.getCurrentStep().transform(s -> s instanceof TransitLeg).or(false))
            return currentState;

        // The cast holds because the check above found a TransitLeg as the current step.
        final TransitLeg currentLeg = (TransitLeg) currentState.getCurrentStep().get();
        final StopId lastKnownWitnessedStopId = this.lastWitnessedStopId.get();

        // Find the waypoint of the last witnessed stop on the current leg.
        final Optional<StopWaypoint> lastKnownWitnessedStopWaypoint =
                FunctionalExtensions.tryFind(
                        currentLeg.getWaypoints(),
                        StopWaypoint.class,
                        w -> lastKnownWitnessedStopId.equals(w.getStop().getId()));

        // If the witnessed stop is not on the current leg, the state is rebuilt with no observed
        // waypoint.
        NavigationState updatedState;

        // Keep the kind of the current state.
        if (currentState instanceof OnLegNavigationState) {
            // On-leg states carry this update's remaining distance; off-route states have no field
            // for it.
            updatedState = NavigationState.onLeg(
                    currentLeg,
                    lastKnownWitnessedStopWaypoint.transform(waypoint -> (Waypoint) waypoint),
                    this.getRemainingDistance());
        } else {
            updatedState = NavigationState.offRoute(
                    Optional.of(currentLeg),
                    lastKnownWitnessedStopWaypoint.transform(waypoint -> (Waypoint) waypoint));
        }

        // Only replace the state if it differs.
        if (!currentState.equals(updatedState))
            return updatedState;

        // Off-route equality ignores the observed waypoint, so an off-route update that only moves
        // the waypoint keeps the current state.
        return currentState;
    }

    /**
     * Upcasts a stop waypoint to the general waypoint type.
     */
    @NonNull
    public static Waypoint asWaypoint(@NonNull StopWaypoint waypoint) {
        return waypoint;
    }

    /**
     * Same upcast as asWaypoint, for the second waypoint mapping.
     */
    @NonNull
    public static Waypoint asWaypointAlias(@NonNull StopWaypoint waypoint) {
        return waypoint;
    }
}
