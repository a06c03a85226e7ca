/*
 * Provides one shared Guava Function that passes each leg to
 * OffRouteNavigationState.asItineraryStep and returns that same leg.
 */
package app.routing.tripupdate;

import com.google.common.base.Function;

import pellerex.routethink.domain.OffRouteNavigationState;
import pellerex.transportapi.domain.Leg;

public final class LegOffRouteStateUpdater implements Function {
    public static final LegOffRouteStateUpdater INSTANCE =
            new LegOffRouteStateUpdater();

    private LegOffRouteStateUpdater() {
        super();
    }

    @Override
    public final Object apply(Object leg) {
        // Non-Leg input fails the cast with ClassCastException.
        OffRouteNavigationState.asItineraryStep((Leg) leg);
        return leg;
    }
}
