/*
 * Models a walking leg whose waypoints are plain Waypoint values. Its one behaviour of its own is
 * moving the whole leg in time. copy() rebuilds the leg from the same field values, so the
 * immutable lists are shared rather than duplicated.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.joda.time.Duration;
import org.joda.time.Instant;

import pellerex.transportapi.FunctionalExtensions;

public final class WalkingLeg extends Leg<WalkingLeg, Waypoint> {

    public WalkingLeg(
            @NonNull Optional<Distance> distance,
            @NonNull Optional<Integer> duration,
            @NonNull ImmutableList<Waypoint> waypoints,
            @NonNull ImmutableList<Direction> directions,
            @NonNull Optional<LineString> geometry,
            int legId) {
        super(distance, duration, waypoints, directions, geometry, legId);
    }

    /**
     * Shifts every waypoint by the gap between the new start and the first waypoint's arrival. For
     * example, a first arrival of 10:00 and a new start of 10:05 give a +5 min shift, so a
     * waypoint due at 10:12 moves to 10:17. Each waypoint keeps its dwell because setArrivalTime
     * recomputes departure from it.
     */
    public WalkingLeg setStartTime(@NonNull Instant newStartTime) {

        return this.immutableUpdate(leg -> {

            Instant oldStartTime = leg.getFirstWaypoint().getArrivalTime();
            Duration timeSheft = new Duration(newStartTime.getMillis() - oldStartTime.getMillis());

            leg.waypoints = FunctionalExtensions.map(this.waypoints, waypoint -> {
                Preconditions.checkNotNull(waypoint);
                return waypoint.setArrivalTime(waypoint.getArrivalTime().plus(timeSheft));
            });
        });
    }

    @Override
    public WalkingLeg copy() {
        return new WalkingLeg(
                this.distance,
                this.duration,
                this.waypoints,
                this.directions,
                this.geometry,
                this.legIndex);
    }
}
