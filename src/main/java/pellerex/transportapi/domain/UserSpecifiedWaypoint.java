/*
 * Represents a waypoint at a user-chosen location and takes its geometry from that location. The
 * constructor calls validate only after the location is set. copy rebuilds the waypoint through
 * the constructor, so validation runs again on the copy.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import org.joda.time.Instant;

public class UserSpecifiedWaypoint extends Waypoint<UserSpecifiedWaypoint> {

  @NonNull
  public final LocationWithOptionalAddress location;

  public UserSpecifiedWaypoint(
      @NonNull final Instant arrivalTime,
      @NonNull final Instant departureTime,
      @NonNull final LocationWithOptionalAddress location,
      final int index) {

    super(arrivalTime, departureTime, index);
    this.location = location;
    validate();
  }

  @Override
  public @NonNull Point getGeometry() {
    return location.getGeometry();
  }

  public @NonNull LocationWithOptionalAddress getLocation() {
    return location;
  }

  @Override
  public UserSpecifiedWaypoint copy() {
    return new UserSpecifiedWaypoint(arrivalTime, departureTime, location, index);
  }
}
