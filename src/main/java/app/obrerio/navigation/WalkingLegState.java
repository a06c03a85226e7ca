/*
 * Walking-leg form of LegWaypoints that adds nothing beyond fixing the leg type.
 */
package app.obreRio.navigation;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.WalkingLeg;

public final class WalkingLegState extends LegWaypoints<WalkingLeg> {
    public WalkingLegState(Optional<WalkingLeg> followedLeg, WalkingLeg currentLeg) {
        super(followedLeg, currentLeg);
    }
}
