package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.joda.time.Instant;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.TripKey;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents the data received in an informal trip update.
 */
public final class InformalTripUpdate extends TripUpdate {

    /**
     * Estimated arrival times for the waypoints of the updated trip's {@link TransitLeg},
     * indexed by waypoint index.
     */
    @NonNull
    public final ImmutableList<Instant> estimatedArrivalTimes;

    public InformalTripUpdate(@NonNull TripKey tripKey,
                              @NonNull Distance remainingDistance,
                              @NonNull ImmutableList<Instant> estimatedArrivalTimes) {
        super(tripKey, remainingDistance);
        this.estimatedArrivalTimes = estimatedArrivalTimes;
    }

    /**
     * Maps the stop times of all the waypoints in a TransitLeg into the ones contained
     * in this InformalTripUpdate, and returns a new transit leg with the same parameters and the
     * newly updated waypoints.
     *
     * @param original TransitLeg object into which the new stop times are mapped
     * @return new TransitLeg object with updated stop times
     */
    @NonNull
    private TransitLeg updateTransitLeg(@NonNull final TransitLeg original) {
        final ImmutableList<TransitWaypoint> updatedWaypoints = FunctionalExtensions.map(
                original.getWaypoints(),
                t -> this.updateWaypoint(t));

        return original.updateWaypoints(updatedWaypoints);
    }

    /**
     * Maps the stop times of one waypoint into the ones contained in this
     * {@link InformalTripUpdate}, and returns a new waypoint with updated times.
     *
     * @param waypoint Waypoint object into which the new stop times will be mapped
     * @return a new Waypoint object with updated stop times
     */
    private <T extends TransitWaypoint<T>> T updateWaypoint(@NonNull final T waypoint) {
        return (T) waypoint.setArrivalTime(this.estimatedArrivalTimes.get(waypoint.getIndex()));
    }

    @NonNull
    public ImmutableList<Instant> getEstimatedArrivalTimes() {
        return this.estimatedArrivalTimes;
    }

    /**
     * Informal trip updates apply to the legs that share their trip key.
     */
    @NonNull
    @Override
    public Itinerary updateItinerary(@NonNull Itinerary currentItinerary, @NonNull Itinerary updatedItinerary) {
        final ImmutableList<Leg> updatedLegs = updatedItinerary.getLegs();
        final ImmutableList.Builder<Leg> resultBuilder = ImmutableList.builder();

        boolean updatedItineraryHasChanges = false;
        for (int i = 0; i < updatedLegs.size(); i++) {
            final Leg updatedItineraryLeg = updatedLegs.get(i);

            // This leg belongs to the updated trip, so apply the new arrival times to it.
            if (this.hasSameTripKey(updatedItineraryLeg)) {
                Preconditions.checkArgument(updatedItineraryLeg instanceof TransitLeg);

                final TransitLeg formerTransitLeg = (TransitLeg) updatedItineraryLeg;
                final Leg updatedTransitLeg = this.updateTransitLeg(formerTransitLeg);

                // If references are not same, we assume updates happened
                updatedItineraryHasChanges |= (updatedTransitLeg != formerTransitLeg);

                resultBuilder.add(updatedTransitLeg);

                // In case of next leg being a walking leg, start it at the departure time of the
                // transit leg's last waypoint.
                final Optional<? extends Leg> optionalNextLeg = updatedTransitLeg.getNextLeg(updatedItinerary);
                if (optionalNextLeg.isPresent() && optionalNextLeg.get() instanceof WalkingLeg) {
                    WalkingLeg walkingLeg = (WalkingLeg) optionalNextLeg.get();
                    final Leg updateWalkingLeg = walkingLeg
                            .setStartTime(((TransitWaypoint) updatedTransitLeg.getLastWaypoint()).getDepartureTime());
                    resultBuilder.add(updateWalkingLeg);
                    i++;
                }
            } else {
                resultBuilder.add(updatedItineraryLeg);
            }
        }

        if (updatedItineraryHasChanges) {
            return updatedItinerary.setLegs(resultBuilder.build());
        } else {
            return updatedItinerary;
        }
    }

    @NonNull
    @Override
    public NavigationState updateNavigationState(@NonNull NavigationState currentState, @NonNull Itinerary updatedItinerary) {
        // The user is placed on the leg of the updated trip.
        return NavigationState.onLeg(
                FunctionalExtensions.find(updatedItinerary.getLegs(), l -> this.hasSameTripKey(l)),
                Optional.<Waypoint>absent(),
                this.getRemainingDistance());
    }
}
