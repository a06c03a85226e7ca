package pellerex.routethink.domain;

import b.b.h0;
import b.b.i0;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents navigation and location info about a user who has completed an itinerary.
 */
public final class CompletedItineraryNavigationState extends NavigationState {
    public CompletedItineraryNavigationState() {
        super(Optional.absent());
    }

    /**
     * Every completed state equals every other one, so instances other than
     * NavigationState.complete still compare equal.
     */
    @Override
    public boolean equals(@i0 Object obj) {
        return obj instanceof CompletedItineraryNavigationState;
    }

    @h0
    @Override
    public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
    Optional<TWaypoint> getLastObservedWaypointOnLeg(@h0 final TLeg leg) {
        // Once the itinerary is complete, every leg counts as fully travelled.
        return Optional.of(leg.getLastWaypoint());
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with the type-only equals.
        return 31;
    }
}
