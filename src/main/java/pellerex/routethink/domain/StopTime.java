/*
 * Pairs an estimated arrival Instant with the StopId it applies to, as a final serializable value
 * with public final fields. It extends Guava's Equivalence, so it can also be used as a comparison
 * strategy over StopTime objects through doEquivalent and doHash.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Equivalence;

import java.io.Serializable;

import org.joda.time.Instant;

import pellerex.transportapi.domain.StopId;

public final class StopTime extends Equivalence<StopTime> implements Serializable
{
   public @NonNull final Instant estimatedStopTime;
   public @NonNull final StopId  stopId;

   public StopTime(@NonNull Instant estimatedStopTime, @NonNull StopId stopId ) {
      this.estimatedStopTime = estimatedStopTime;
      this.stopId = stopId;
   }

   @NonNull
   public Instant getEstimatedStopTime() {
      return estimatedStopTime;
   }

   @NonNull
   public StopId getStopId() {
      return stopId;
   }

   @Override
   public boolean doEquivalent(StopTime first, StopTime second) {
      return false;
   }

   @Override
   public int doHash(@NonNull StopTime stopTime) {
      return 0;
   }
}
