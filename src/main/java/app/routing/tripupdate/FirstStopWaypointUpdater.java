/*
 * Provides one shared Guava Function that passes each stop waypoint to FormalTripUpdate.asWaypoint
 * and returns the waypoint it received.
 */
package app.routing.tripupdate;

import com.google.common.base.Function;

import pellerex.routethink.domain.FormalTripUpdate;
import pellerex.transportapi.domain.StopWaypoint;

public final class FirstStopWaypointUpdater implements Function {
    public static final FirstStopWaypointUpdater INSTANCE =
            new FirstStopWaypointUpdater();

    private FirstStopWaypointUpdater() {
        super();
    }

    @Override
    public final Object apply(Object waypoint) {
        // The cast throws ClassCastException for anything other than a StopWaypoint.
        FormalTripUpdate.asWaypoint((StopWaypoint) waypoint);
        return waypoint;
    }
}
