package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * The vehicle serving one trip, identified by tripKey. Its descriptive texts may be absent.
 */
public final class Vehicle implements Serializable {
  @NonNull
  public final ImmutableList<AlternativeVehicle> alternativeVehicles;
  @NonNull
  public final Optional<String> designation;
  @NonNull
  public final Optional<String> direction;
  @NonNull
  public final Optional<String> headsign;
  @NonNull
  public final TripKey tripKey;

  /**
   * Values are stored as given. alternativeVehicles may be empty, and missing texts must be
   * Optional.absent(), not null.
   */
  public Vehicle(
      @NonNull final Optional<String> designation,
      @NonNull final Optional<String> direction,
      @NonNull final Optional<String> headsign,
      @NonNull final TripKey tripKey,
      @NonNull final ImmutableList<AlternativeVehicle> alternativeVehicles) {
    this.designation = designation;
    this.direction = direction;
    this.headsign = headsign;
    this.tripKey = tripKey;
    this.alternativeVehicles = alternativeVehicles;
  }

  /** Gets a list of alternative route operations for this vehicle given the current time. */
  public @NonNull ImmutableList<AlternativeVehicle> getAlternativeVehicles() {
    return alternativeVehicles;
  }

  /** Gets the vehicle identifier. */
  public @NonNull Optional<String> getDesignation() {
    return designation;
  }

  /** Gets the trip direction. */
  public @NonNull Optional<String> getDirection() {
    return direction;
  }

  /** Gets the headsign of a trip marked on the front/side of the vehicle. */
  public @NonNull Optional<String> getHeadsign() {
    return headsign;
  }

  /** Gets the trip key for this vehicle. */
  public @NonNull TripKey getTripKey() {
    return tripKey;
  }
}
