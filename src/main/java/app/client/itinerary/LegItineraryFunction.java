/*
 * Provides one shared Guava Function that passes each leg to Itinerary.legAsItineraryStep and
 * returns the same leg object.
 */
package app.client.itinerary;

import com.google.common.base.Function;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;

public final class LegItineraryFunction implements Function {
    public static final LegItineraryFunction INSTANCE =
            new LegItineraryFunction();

    private LegItineraryFunction() {
        super();
    }

    @Override
    public final Object apply(Object leg) {
        // Non-Leg input fails the cast with ClassCastException.
        Itinerary.legAsItineraryStep((Leg) leg);
        return leg;
    }
}
