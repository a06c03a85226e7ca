/*
 * Shifts the stop arrival times of one vehicle trip by a fixed Duration across an itinerary. Both
 * update paths walk the itinerary's legs and pick only TransitLegs whose vehicle trip key equals
 * tripKey. They rewrite the StopWaypoints of those legs through updateWaypoint and leave other
 * waypoint types as they are. When mapIf hands back the same list instance, the original itinerary
 * object is returned instead of a copy.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import org.joda.time.Duration;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TripKey;
import pellerex.transportapi.domain.Waypoint;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TripTimeOffset implements AffectsScheduledItinerary
{
   public TripTimeOffset(@NonNull TripKey tripKey, @NonNull Duration offset)
   {
      this.tripKey = tripKey;
      this.offset = offset;
   }

   // region Private helper functions

   private boolean hasSameTripKey(@NonNull TransitLeg leg) {
      return leg.getVehicle().getTripKey().equals(tripKey);
   }

   private @NonNull
   TransitLeg updateLiveTransitLeg(@NonNull TransitLeg liveLeg, @NonNull TransitLeg scheduledLeg) {
      // The offset is applied to the live leg's stop waypoints, and the result is put onto the
      // scheduled leg. If the same list instance comes back, the scheduled leg is returned as it
      // is.
      final ImmutableList<TransitWaypoint> mergedWaypoints = FunctionalExtensions.mapIf(liveLeg.getWaypoints(), StopWaypoint.class, this::updateWaypoint);
      return mergedWaypoints == liveLeg.getWaypoints() ? scheduledLeg : scheduledLeg.updateWaypoints(mergedWaypoints);
   }

   private @NonNull
   TransitLeg updateTransitLeg(@NonNull TransitLeg leg) {
      final ImmutableList<TransitWaypoint> updated = FunctionalExtensions.mapIf(leg.getWaypoints(), StopWaypoint.class, this::updateWaypoint);
      return updated == leg.getWaypoints() ? leg : leg.updateWaypoints(updated);
   }

   private @NonNull StopWaypoint updateWaypoint(@NonNull StopWaypoint waypoint) {
      // An offset of 90 seconds moves an arrival 90 seconds later, and a negative Duration moves
      // it earlier. The cast requires setArrivalTime to return a StopWaypoint when called on one.
      return (StopWaypoint) waypoint.setArrivalTime(waypoint.getArrivalTime().plus(offset));
   }

   // endregion


   // region Properties

   public @NonNull Duration getOffset() {
      return offset;
   }

   public @NonNull TripKey getTripKey() {
      return tripKey;
   }

   public final @NonNull TripKey tripKey;
   public final @NonNull Duration offset;

   // endregion


   // region AffectsScheduledItinerary

   @Override
   public @NonNull Itinerary updateItinerary(@NonNull Itinerary liveItinerary, @NonNull Itinerary itinerary) {
      // The live leg is found by the scheduled leg's index. So liveItinerary must hold a
      // TransitLeg at each matching index, or the get or the cast throws.
      ImmutableList<Leg> adjustedLegs =
          FunctionalExtensions.mapIf(itinerary.getLegs(),
              TransitLeg.class,
              this::hasSameTripKey,
              leg -> updateLiveTransitLeg(
                   (TransitLeg) liveItinerary.getLegs().get(leg.getLegIndex()),
                  leg)
          );

      return adjustedLegs != itinerary.getLegs() ? itinerary.setLegs(adjustedLegs) : itinerary;
   }

   @Override
   public @NonNull Itinerary updateScheduledItinerary(@NonNull Itinerary scheduledItinerary) {
      ImmutableList<Leg> adjustedLegs =
          FunctionalExtensions.mapIf(scheduledItinerary.getLegs(),
              TransitLeg.class,
              this::hasSameTripKey,
              this::updateTransitLeg
          );

      return adjustedLegs != scheduledItinerary.getLegs() ? scheduledItinerary.setLegs(adjustedLegs) : scheduledItinerary;
   }

   // endregion
}
