/*
 * Base for serializable updates about one vehicle trip, carrying its trip key and a mutable
 * remaining distance. hasSameTripKey tells whether a given leg belongs to this trip.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TripKey;

public abstract class TripUpdate implements Serializable, AffectsNavigationState, AffectsItinerary{

   public TripUpdate(@NonNull TripKey tripKey, @NonNull Distance remainingDistance) {
      this.tripKey             = tripKey;
      this.remainingDistance   = remainingDistance;
   }

   public @NonNull Distance getRemainingDistance() {
      return remainingDistance;
   }

   public @NonNull TripKey getTripKey() {
      return tripKey;
   }

   /**
    * Only TransitLegs carry a vehicle trip key, so every other leg type counts as a different
    * trip.
    */
   public boolean hasSameTripKey(@NonNull Leg leg) {
      if (leg instanceof TransitLeg) {
         final TransitLeg transitLeg = (TransitLeg) leg;
         return transitLeg.getVehicle().getTripKey().equals(tripKey);
      }
      return false;
   }

   public final @NonNull TripKey          tripKey;
   public @NonNull Distance        remainingDistance;
}
