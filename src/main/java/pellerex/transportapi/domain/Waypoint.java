/*
 * Models a point along a leg, compared, ordered and hashed by its index within that leg alone. It
 * keeps arrival, departure and the dwell between them consistent. Time changes go through
 * immutableUpdate, whose lambda edits the instance it is handed and whose result is returned as T.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.joda.time.Duration;
import org.joda.time.Instant;
import org.joda.time.Seconds;

import pellerex.transportapi.FunctionalExtensions;

public abstract class Waypoint<T extends Waypoint<T>> implements CopyOnWrite<T>, Comparable<Waypoint> {

    @NonNull
    public Instant arrivalTime;

    @NonNull
    public Instant departureTime;

    public final int index;

    /**
     * Always the whole-second gap from arrival to departure. setArrivalTime preserves it and
     * setDepartureTime recomputes it.
     */
    @NonNull
    public Duration dwellTime;

    public Waypoint(@NonNull Instant arrivalTime, @NonNull Instant departureTime, int index) {
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.index = index;
        // Counted in whole seconds, so sub-second parts are dropped: arrival 10:00:00.000 and
        // departure 10:00:02.900 give a dwell of 2 s.
        this.dwellTime = Seconds.secondsBetween(this.arrivalTime, this.departureTime).toStandardDuration();
        // Runs after dwellTime is set because validate reads it. A departure before arrival throws
        // IllegalStateException here.
        this.validate();
    }

    /**
     * Only index counts, so two waypoints of the same class at the same position in different legs
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Waypoint waypoint = (Waypoint) o;
        return index == waypoint.index;
    }

    @NonNull
    public Instant getArrivalTime() {
        return this.arrivalTime;
    }

    @NonNull
    public Instant getDepartureTime() {
        return this.departureTime;
    }

    public int getIndex() {
        return this.index;
    }

    @NonNull
    public <TLeg extends Leg<TLeg, TLegWaypoint>, TLegWaypoint extends Waypoint<TLegWaypoint>> Optional<TLegWaypoint> getNextWayPoint(@NonNull Leg<TLeg, TLegWaypoint> leg) {
        // Relies on index matching this waypoint's position in the given leg's list; the neighbour
        // is looked up at index + 1.
        return FunctionalExtensions.tryGet(leg.getWaypoints(), this.index + 1);
    }

    @NonNull
    public <TLeg extends Leg<TLeg, TLegWaypoint>, TLegWaypoint extends Waypoint<TLegWaypoint>> Optional<TLegWaypoint> getPreviousWayPoint(@NonNull Leg<TLeg, TLegWaypoint> leg) {
        return FunctionalExtensions.tryGet(leg.getWaypoints(), this.index - 1);
    }

    public abstract @NonNull
    Point getGeometry();

    @Override
    public int hashCode() {
        return Objects.hash(index);
    }

    @NonNull
    public T setArrivalTime(@NonNull Instant newTime) {
        // Keeps the dwell: with a 30 s dwell, a new arrival of 10:00:00 gives a departure of
        // 10:00:30.
        return this.immutableUpdate(waypoint -> {
            waypoint.arrivalTime = newTime;
            waypoint.departureTime = waypoint.arrivalTime.plus(waypoint.dwellTime);
        });
    }

    @NonNull
    public T setDepartureTime(@NonNull Instant newTime) {
        // Keeps arrival and recomputes the dwell from the new departure, truncated to whole
        // seconds.
        return this.immutableUpdate(waypoint -> {
            waypoint.departureTime = newTime;
            waypoint.dwellTime = Seconds.secondsBetween(waypoint.arrivalTime, waypoint.departureTime).toStandardDuration();
        });
    }

    @Override
    public void validate() {
        // The instant check catches what the seconds check can miss. Arrival 10:00:00.500 with
        // departure 10:00:00.000 truncates to a 0 s dwell and passes the first check, but fails
        // the second.
        Preconditions.checkState(this.dwellTime.toStandardSeconds().getSeconds() >= 0, "Dwell time should be zero or greater.");
        Preconditions.checkState(this.arrivalTime.isBefore(this.departureTime) || this.arrivalTime.isEqual(this.departureTime), "Arrival time should be before or equal to departure time");
    }

    @Override
    public int compareTo(@NonNull Waypoint o) {
        // Orders by index alone, which matches equals for waypoints of the same class.
        return Integer.compare(this.index, o.index);
    }
}
