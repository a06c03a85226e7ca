/*
 * Holds the navigation position while the traveller is on a leg: the current leg, the waypoint
 * last seen on it, and an optional remaining distance. The current leg is also handed to the base
 * state as its present leg. getLastObservedWaypointOnLeg answers for any leg by ordering it
 * against the current leg. Legs already passed report their final waypoint, and later legs report
 * none.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.util.Objects;

import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

public class OnLegNavigationState extends NavigationState {

    public @NonNull final Leg             currentLeg;
    public @NonNull final Optional<Waypoint> mostRecentlyObservedWaypointOnLeg;
    public @NonNull final Optional<Distance> remainingDistance;

    public OnLegNavigationState(@NonNull Leg currentLeg,
                         @NonNull Optional<Waypoint> mostRecentlyObservedWaypointOnLeg,
                         @NonNull Optional<Distance> remainingDistance)  {
        super(Optional.of(currentLeg));

        this.currentLeg = currentLeg;
        this.mostRecentlyObservedWaypointOnLeg = mostRecentlyObservedWaypointOnLeg;
        this.remainingDistance = remainingDistance;
    }

    /**
     * Equality and hashCode use only the leg and the observed waypoint, so two states that differ
     * only in remaining distance count as equal. The exact class check keeps subclasses from ever
     * matching.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (OnLegNavigationState.class == obj.getClass() ) {
            OnLegNavigationState other = (OnLegNavigationState) obj ;
            return Objects.equals(currentLeg, other.currentLeg) &&
                   Objects.equals(mostRecentlyObservedWaypointOnLeg, other.mostRecentlyObservedWaypointOnLeg);
        }
        return false;
    }

    public @NonNull Leg getCurrentLeg() {
        return currentLeg;
    }

    @NonNull
    @Override
    public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint> Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull TLeg leg) {

        // a leg before the current leg has been passed completely, so its last waypoint is returned;
        // a leg after the current leg has no observed waypoint yet, so absent() is returned
        int comparison = currentLeg.compareTo(leg);

        // A positive comparison means the current leg orders after the given leg, so the given leg
        // lies behind. When nothing has been observed on the current leg, the final else returns
        // that leg's first waypoint.
        if (comparison  > 0) {
           return Optional.of(leg.getLastWaypoint());
        } else if (comparison < 0) {
           return Optional.absent();
        } else if (mostRecentlyObservedWaypointOnLeg.isPresent()) {

           // The observed waypoint is looked up in the given leg's own list, so the returned
           // element is typed as that leg's TWaypoint rather than a plain Waypoint.
           final Waypoint mostRecentlyObservedWaypoint = mostRecentlyObservedWaypointOnLeg.get();
           final int indexOfWaypoint = leg.getWaypoints().indexOf(mostRecentlyObservedWaypoint);
           return Optional.of(leg.getWaypoints().get(indexOfWaypoint));
        
        }else
           return Optional.of(leg.getFirstWaypoint());
    }

    public @NonNull
    Optional<Waypoint> getMostRecentlyObservedWaypointOnLeg ()
    {
      return mostRecentlyObservedWaypointOnLeg;
    }

    public @NonNull Optional<Distance> getRemainingDistance() {
        return remainingDistance;
    }

    @Override
    public int hashCode() {
        return Objects.hash(currentLeg, mostRecentlyObservedWaypointOnLeg);
    }
}
