/*
 * Describes a leg ridden on a transit line: the line, the vehicle, static or estimated behaviour,
 * and an optional fare and duration estimate. These sit on top of the distance, duration,
 * waypoints, directions and geometry kept by Leg. updateWaypoints yields a leg with new waypoints
 * and a recalculated duration. copy rebuilds the leg from its current fields.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import org.joda.time.Seconds;

public final class TransitLeg extends Leg<TransitLeg, TransitWaypoint> {
  @NonNull
  public final LegBehaviour behaviour;
  @NonNull
  public final Optional<EstimatedDurationData> estimatedDurationData;
  @NonNull
  public final Optional<Fare> fare;
  @NonNull
  public final Line line;
  @NonNull
  public final Vehicle vehicle;

  public TransitLeg(
      @NonNull final LegBehaviour behaviour,
      @NonNull final Optional<Distance> distance,
      @NonNull final Optional<Integer> duration,
      @NonNull final Line line,
      @NonNull final Vehicle vehicle,
      @NonNull final Optional<Fare> fare,
      @NonNull final Optional<EstimatedDurationData> estimatedDurationData,
      @NonNull final ImmutableList<TransitWaypoint> waypoints,
      @NonNull final ImmutableList<Direction> directions,
      @NonNull final Optional<LineString> geometry,
      final int index) {
    super(distance, duration, waypoints, directions, geometry, index);
    this.behaviour = behaviour;
    this.line = line;
    this.vehicle = vehicle;
    this.fare = fare;
    this.estimatedDurationData = estimatedDurationData;
  }

  public @NonNull LegBehaviour getBehaviour() {
    return behaviour;
  }

  public @NonNull Optional<EstimatedDurationData> getEstimatedDurationData() {
    return estimatedDurationData;
  }

  /** Gets the fare information for this leg, if available. */
  public @NonNull Optional<Fare> getFare() {
    return fare;
  }

  public @NonNull Line getLine() {
    return line;
  }

  public @NonNull Vehicle getVehicle() {
    return vehicle;
  }

  public @NonNull TransitLeg updateWaypoints(@NonNull final ImmutableList<TransitWaypoint> updatedWaypoints) {
    // immutableUpdate receives a lambda that mutates o; waypoints is assigned first, so the first
    // and last waypoints used for the duration come from the new list.
    return immutableUpdate(o -> {
      o.waypoints = updatedWaypoints;
      // Duration is whole seconds from first departure to last arrival: departing 08:00:00 and
      // arriving 08:12:30 gives 750. It is negative if the arrival precedes the departure.
      o.duration = Optional.of(Seconds.secondsBetween(o.getFirstWaypoint().getDepartureTime(), o.getLastWaypoint().getArrivalTime()).getSeconds());
    });
  }

  @Override
  public TransitLeg copy() {
    // legIndex, the inherited index, is passed as the constructor's index so the copy keeps its
    // position.
    return new TransitLeg(behaviour, distance, duration, line, vehicle, fare, estimatedDurationData, waypoints, directions, geometry, legIndex);
  }

  public enum LegBehaviour {
    Static("Static"),
    Estimated("Estimated");

    public final @NonNull String value;

    LegBehaviour(@NonNull String value) {
      this.value = value;
    }

    /**
     * Case-insensitive through Locale.ROOT, so "ESTIMATED" gives Estimated; unknown strings give
     * absent, and null throws NullPointerException at toLowerCase.
     */
    public static Optional<LegBehaviour> fromString(@NonNull String value) {
      switch (value.toLowerCase(Locale.ROOT)) {
        case "static":
          return Optional.of(Static);
        case "estimated":
          return Optional.of(Estimated);
        default:
          return Optional.absent();
      }
    }

    @Override
    public @NonNull String toString() {
      return value;
    }
  }
}
