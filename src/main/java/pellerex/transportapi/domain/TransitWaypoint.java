/*
 * Abstract base for waypoints on a transit leg; it passes arrival, departure and index straight to
 * Waypoint and adds nothing else.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import org.joda.time.Instant;

public abstract class TransitWaypoint<T extends TransitWaypoint<T>> extends Waypoint<T> {

  public TransitWaypoint(
      @NonNull final Instant arrivalTime,
      @NonNull final Instant departureTime,
      final int index) {
    super(arrivalTime, departureTime, index);
  }
}
