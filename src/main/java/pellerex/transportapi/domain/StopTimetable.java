/*
 * Serializable record of one scheduled call at a stop: arrival and departure instants, the line
 * serving it and, when known, the vehicle. The constructor stores its arguments without any
 * checks. Each getter returns the same reference as the matching public final field, so reading
 * the field or the getter is equivalent.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

import org.joda.time.Instant;

public final class StopTimetable implements Serializable {
  @NonNull
  public final Instant arrivalTime;
  @NonNull
  public final Instant departureTime;
  @NonNull
  public final Line line;
  @NonNull
  public final Optional<Vehicle> vehicle;

  public StopTimetable(
      @NonNull final Instant arrivalTime,
      @NonNull final Instant departureTime,
      @NonNull final Line line,
      @NonNull final Optional<Vehicle> vehicle) {
    this.arrivalTime = arrivalTime;
    this.departureTime = departureTime;
    this.line = line;
    this.vehicle = vehicle;
  }

  /** Gets the arrival time. */
  public @NonNull Instant getArrivalTime() {
    return arrivalTime;
  }

  /** Gets the departure time. */
  public @NonNull Instant getDepartureTime() {
    return departureTime;
  }

  /** Gets the line used for arrival/departure. */
  public @NonNull Line getLine() {
    return line;
  }

  /** Gets the vehicle if available. */
  public @NonNull Optional<Vehicle> getVehicle() {
    return vehicle;
  }
}
