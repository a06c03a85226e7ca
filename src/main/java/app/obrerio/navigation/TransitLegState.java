/*
 * Transit-leg form of LegWaypoints, adding a lookup that returns a waypoint pair directly instead
 * of wrapping it in an Optional.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;

public final class TransitLegState extends LegWaypoints<TransitLeg> {
    public TransitLegState(Optional<TransitLeg> followedLeg, TransitLeg currentLeg) {
        super(followedLeg, currentLeg);
    }

    @NonNull
    public WaypointState<TransitWaypoint> transitWaypointFor(int index) {
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);
        Optional<TransitWaypoint> transitWaypointFromOptional = waypointOfOptionalLeg(
                TransitWaypoint.class,
                getOptional(),
                optionalIndex);

        // Unlike transitWaypointAt, the requested side gets no type test: its waypoint at the
        // translated position is cast to TransitWaypoint, so a requested leg with another waypoint
        // type at that end throws ClassCastException here.
        TransitWaypoint transitWaypointFromCurrent = (TransitWaypoint) getCurrent().getWaypoints().get(index);
        return new WaypointState(
                transitWaypointFromOptional,
                transitWaypointFromCurrent);
    }
}
