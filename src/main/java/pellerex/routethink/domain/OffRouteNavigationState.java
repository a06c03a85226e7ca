package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.util.Objects;

import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents navigation and location info about a user that has gone off route of an itinerary. State is
 * immutable and if new state is needed a new instance is needed.
 */
public final class OffRouteNavigationState extends NavigationState {
    /**
     * Leg that user was on when {@link OffRouteNavigationState} occurred, if known.
     */
    @NonNull
    public final Optional<Leg> currentLeg;

    /**
     * Most recently observed waypoint on the current leg, if known.
     */
    @NonNull
    public final Optional<Waypoint> mostRecentlyObservedWaypointOnLeg;

    public OffRouteNavigationState(@NonNull Optional<Leg> currentLeg, @NonNull Optional<Waypoint> mostRecentlyObservedWaypointOnLeg) {
        // The cast turns Optional<Leg> into Optional<ItineraryStep>, since Optional is invariant.
        super(currentLeg.transform(leg -> (ItineraryStep) leg));

        this.currentLeg = currentLeg;
        this.mostRecentlyObservedWaypointOnLeg = mostRecentlyObservedWaypointOnLeg;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || OffRouteNavigationState.class != obj.getClass()) return false;
        final OffRouteNavigationState other = (OffRouteNavigationState) obj;
        // Only the leg is compared, so states that differ only in the observed waypoint are equal.
        // hashCode follows the same rule.
        return Objects.equals(this.currentLeg, other.currentLeg);
    }

    /**
     * Leg that user was on when going off route, if known.
     */
    @NonNull
    public Optional<Leg> getCurrentLeg() {
        return this.currentLeg;
    }

    @NonNull
    @Override
    public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
    Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull final TLeg leg) {
        // No known leg, nothing observed.
        if (!this.currentLeg.isPresent())
            return Optional.absent();

        final int comparedToCurrentLeg = this.currentLeg.get().compareTo(leg);

        // The given leg comes before the current leg, so it has been passed completely.
        if (comparedToCurrentLeg > 0)
            return Optional.of(leg.getLastWaypoint());

        // The given leg comes after the current leg, so nothing on it has been observed.
        if (comparedToCurrentLeg < 0)
            return Optional.absent();

        // Currently on this leg: use the most recently observed waypoint if known.
        if (this.mostRecentlyObservedWaypointOnLeg.isPresent()) {
            final Waypoint waypoint = this.mostRecentlyObservedWaypointOnLeg.get();
            // Fetches the leg's own element equal to the stored waypoint so it can be returned as
            // TWaypoint. The waypoint must be on this leg: indexOf gives -1 otherwise, and get
            // then throws.
            final int indexOfWaypoint = leg.getWaypoints().indexOf(waypoint);
            final TWaypoint otherWaypoint = leg.getWaypoints().get(indexOfWaypoint);
            return Optional.of(otherWaypoint);
        }

        // On the current leg with no observed waypoint, the start of the leg counts as reached.
        return Optional.of(leg.getFirstWaypoint());
    }

    /**
     * Most recently observed waypoint on the current leg, if known.
     */
    @NonNull
    public Optional<Waypoint> getMostRecentlyObservedWaypointOnLeg() {
        return this.mostRecentlyObservedWaypointOnLeg;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.currentLeg);
    }

    /**
     * Upcasts a leg to the itinerary step it is, as the constructor does for the current leg.
     */
    @NonNull
    public static ItineraryStep asItineraryStep(@NonNull Leg leg) {
        return leg;
    }
}
