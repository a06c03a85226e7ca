/*
 * Provides one shared Guava Function that passes each stop waypoint to
 * FormalTripUpdate.asWaypointAlias and returns the same waypoint.
 */
package app.routing.tripupdate;

import com.google.common.base.Function;

import pellerex.routethink.domain.FormalTripUpdate;
import pellerex.transportapi.domain.StopWaypoint;

public final class SecondStopWaypointUpdater implements Function {
    public static final SecondStopWaypointUpdater INSTANCE =
            new SecondStopWaypointUpdater();

    private SecondStopWaypointUpdater() {
        super();
    }

    @Override
    public final Object apply(Object waypoint) {
        // The cast throws ClassCastException for anything other than a StopWaypoint.
        FormalTripUpdate.asWaypointAlias((StopWaypoint) waypoint);
        return waypoint;
    }
}
