/*
 * Holds a required waypoint and an optional counterpart, exposing them through StateBase as
 * getCurrent and getOptional so callers can use getOrFallback and the type filters.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Waypoint;

public final class WaypointState<T extends Waypoint> extends StateBase<T> {
    public final Optional<T> optionalWaypoint;
    public final T waypoint;

    public WaypointState(Optional<T> optionalWaypoint, T waypoint) {
        this.optionalWaypoint = optionalWaypoint;
        this.waypoint = waypoint;
    }

    @NonNull
    @Override
    public Optional<T> getOptional() {
        return optionalWaypoint;
    }

    @NonNull
    @Override
    public T getCurrent() {
        return waypoint;
    }
}
