package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * Pairs an optional vehicle with an ordered list of stop waypoints. Both are final fields set by
 * the constructor, and the getters return them as they are, without copying.
 */
public class LineTimetable implements Serializable {

    @NonNull public final Optional<Vehicle> vehicle;
    @NonNull public final ImmutableList<StopWaypoint> waypoints;

    public LineTimetable(@NonNull final Optional<Vehicle> vehicle,
                         @NonNull final ImmutableList<StopWaypoint> waypoints) {
        this.vehicle = vehicle;
        this.waypoints = waypoints;
    }

    public @NonNull Optional<Vehicle> getVehicle() {
        return vehicle;
    }

    public @NonNull ImmutableList<StopWaypoint> getWaypoints() {
        return waypoints;
    }
}
