package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.Instant;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.Waypoint;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class WaypointModel {
    public String arrivalTime;
    public String departureTime;
    public String pickupType;
    public String dropOffType;
    /**
     * Exactly one of stop, hail or location is expected to decide the kind. If several are set,
     * the first in the order stop, hail, location wins.
     */
    public StopModel stop;
    public LocationWithOptionalAddressModel location;
    public HailModel hail;

    @NonNull
    public Waypoint toDomain(int waypointNumber) {
        // Both times are parsed before the kind is chosen, so every kind of waypoint needs valid
        // ISO-8601 arrival and departure strings.
        final Instant arrivalTime = Instant.parse(this.arrivalTime);
        final Instant departureTime = Instant.parse(this.departureTime);
        // Both behaviours are parsed for every waypoint, but only stop waypoints require them to
        // be recognized.
        final Optional<StopWaypoint.PickUpAndDropOffBehaviour> domainPickupType = StopWaypoint.PickUpAndDropOffBehaviour.fromString(
                this.pickupType);
        final Optional<StopWaypoint.PickUpAndDropOffBehaviour> domainDropOffType = StopWaypoint.PickUpAndDropOffBehaviour.fromString(
                this.dropOffType);
        if (this.stop != null) {
            // checkArgument throws IllegalArgumentException when fromString gives no value for
            // either behaviour.
            Preconditions.checkArgument(domainPickupType.isPresent(),
                    "'%s' is an unrecognized  pickup behaviour", this.pickupType);
            Preconditions.checkArgument(domainDropOffType.isPresent(),
                    "'%s' is an unrecognized  pickup behaviour", this.dropOffType);

            return new StopWaypoint(this.stop.toDomain(), arrivalTime, departureTime,
                    domainPickupType.get(), domainDropOffType.get(), waypointNumber);
        } else if (hail != null) {
            return new HailingWaypoint(arrivalTime, departureTime, hail.toDomain(), waypointNumber);
        } else if (location != null) {
            return new UserSpecifiedWaypoint(arrivalTime, departureTime, location.toDomain(),
                    waypointNumber);
        } else {
            // Reached when stop, hail and location are all null.
            throw new IllegalStateException("Expected to find a waypoint containing either a hail, a stop, or a location");
        }
    }

    /**
     * The cast to TWaypoint is unchecked. The caller must choose a type that matches the data,
     * otherwise the mismatch shows up only where an element is later used as TWaypoint.
     */
    public static <TWaypoint extends Waypoint<TWaypoint>> ImmutableList<TWaypoint> toDomain(List<WaypointModel> waypoints) {
        final ImmutableList.Builder<TWaypoint> waypointBuilder = ImmutableList.builder();
        // Position i becomes the waypoint number, so numbering starts at 0 for the first waypoint.
        for (int i = 0; i < waypoints.size(); i++) {
            waypointBuilder.add((TWaypoint) waypoints.get(i).toDomain(i));
        }

        return waypointBuilder.build();
    }
}
