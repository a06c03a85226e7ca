/*
 * Completed-itinerary navigation state with no current step, under which every leg counts as fully
 * passed.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof CompletedItineraryNavigationState;
    }

    @NonNull
    @Override
    public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
    Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull final TLeg leg) {
        // Every leg is finished once complete, so its last waypoint is returned for any leg.
        return Optional.of(leg.getLastWaypoint());
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which treats all instances as equal.
        return 31;
    }
}
