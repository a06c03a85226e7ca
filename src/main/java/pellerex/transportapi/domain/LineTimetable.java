package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * Stop waypoints of a line run. The vehicle may be absent.
 */
public class LineTimetable implements Serializable {

    @h0 public final Optional<Vehicle> vehicle;
    @h0 public final ImmutableList<StopWaypoint> waypoints;

    public LineTimetable(@h0 final Optional<Vehicle> vehicle,
                         @h0 final ImmutableList<StopWaypoint> waypoints) {
        this.vehicle = vehicle;
        this.waypoints = waypoints;
    }

    public @h0 Optional<Vehicle> getVehicle() {
        return vehicle;
    }

    public @h0 ImmutableList<StopWaypoint> getWaypoints() {
        return waypoints;
    }
}
