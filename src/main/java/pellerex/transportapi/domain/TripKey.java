/*
 * Pairs a trip id with a trip number as a composite value key. equals and hashCode both use the
 * two fields, so keys with an equal id and number match each other in hash-based sets and maps.
 */
package pellerex.transportapi.domain;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents the composite key containing a {@link TripId} and trip number.
 */
public final class TripKey implements Serializable {
  @NonNull
  public final TripId tripId;
  /** The trip number. */
  @IntRange(from = 0L)
  public final int tripNumber;

  public TripKey(
      @NonNull final TripId tripId,
      @IntRange(from = 0L) final int tripNumber) {
    this.tripId = tripId;
    this.tripNumber = tripNumber;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TripKey)) {
      return false;
    }

    final TripKey pairedTripId = (TripKey) o;
    return Objects.equals(tripNumber, pairedTripId.tripNumber) && Objects.equals(tripId, pairedTripId.tripId);
  }

  public @NonNull TripId getTripId() {
    return tripId;
  }

  public int getTripNumber() {
    return tripNumber;
  }

  @Override
  public int hashCode() {
    return Objects.hash(tripId, tripNumber);
  }
}
