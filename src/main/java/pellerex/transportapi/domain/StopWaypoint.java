/*
 * Represents a waypoint at a stop, adding pickup and drop-off behaviour to the times and index
 * held by the transit waypoint base. Geometry is taken from the stop. copy rebuilds the object
 * through the constructor, so the inherited validate check runs again on the copy. The nested enum
 * parses behaviour strings and treats null as Standard.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import java.util.Locale;

import org.joda.time.Instant;

public class StopWaypoint extends TransitWaypoint<StopWaypoint> {

  @NonNull
  public final PickUpAndDropOffBehaviour dropOffBehaviour;
  @NonNull
  public final PickUpAndDropOffBehaviour pickupBehaviour;
  @NonNull
  public final Stop stop;

  public StopWaypoint(
      @NonNull final Stop stop,
      @NonNull final Instant arrivalTime,
      @NonNull final Instant departureTime,
      @NonNull final PickUpAndDropOffBehaviour pickupBehaviour,
      @NonNull final PickUpAndDropOffBehaviour dropOffBehaviour,
      final int index) {

    super(arrivalTime, departureTime, index);
    this.dropOffBehaviour = dropOffBehaviour;
    this.pickupBehaviour = pickupBehaviour;
    this.stop = stop;
    // validate is called last, after this class's fields are assigned, so it runs on a fully built
    // object.
    validate();
  }

  public @NonNull PickUpAndDropOffBehaviour getDropOffBehaviour() {
    return dropOffBehaviour;
  }

  @Override
  public @NonNull Point getGeometry() {
    return stop.getGeometry();
  }

  public @NonNull PickUpAndDropOffBehaviour getPickupBehaviour() {
    return pickupBehaviour;
  }

  public @NonNull Stop getStop() {
    return stop;
  }

  @Override
  public StopWaypoint copy() {
    return new StopWaypoint(stop, arrivalTime, departureTime, pickupBehaviour, dropOffBehaviour, index);
  }

  public enum PickUpAndDropOffBehaviour {
    Never("Never"),
    OnRequest("OnRequest"),
    Standard("Standard");

    public final @NonNull String value;

    private PickUpAndDropOffBehaviour(@NonNull String value) {
      this.value = value;
    }

    /**
     * Null maps to Standard. Matching is case-insensitive, so "NEVER" gives Never, and strings
     * other than never, onrequest or standard give absent.
     */
    public static Optional<PickUpAndDropOffBehaviour> fromString(@Nullable String value) {
      if (value == null) {
        return Optional.of(Standard);
      }
      switch (value.toLowerCase(Locale.ROOT)) {
        case "never":
          return Optional.of(Never);
        case "onrequest":
          return Optional.of(OnRequest);
        case "standard":
          return Optional.of(Standard);
        default:
          return Optional.absent();
      }
    }

    @Override
    public @NonNull String toString() {
      // Returns the capitalised value, which fromString accepts back because it lowercases its
      // input first.
      return value;
    }
  }
}
