/*
 * Navigation state for when the position on the itinerary is not known: it has no current leg and
 * reports no observed waypoint for any leg. All instances are equal and share one fixed hash code.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

public final class UnknownNavigationState extends NavigationState {

   public UnknownNavigationState() {
      super(Optional.absent());
   }

   @Override
   public boolean equals(@Nullable Object o) {
      return o instanceof UnknownNavigationState;
   }

   @Override
   public int hashCode() {
      return 17;
   }

   @NonNull
   @Override
   public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
   Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull TLeg leg){
      return Optional.absent();
   }
}
