/*
 * Provides one shared Guava Function that passes each intermediate itinerary step to
 * Itinerary.intermediateStepAsItineraryStep and then returns the same step object.
 */
package app.client.itinerary;

import com.google.common.base.Function;

import pellerex.transportapi.domain.IntermediateItineraryStep;
import pellerex.transportapi.domain.Itinerary;

public final class IntermediateStepItineraryLinker implements Function {
    public static final IntermediateStepItineraryLinker INSTANCE =
            new IntermediateStepItineraryLinker();

    private IntermediateStepItineraryLinker() {
        super();
    }

    @Override
    public final Object apply(Object step) {
        // The cast throws ClassCastException for any input that is not an
        // IntermediateItineraryStep.
        Itinerary.intermediateStepAsItineraryStep((IntermediateItineraryStep) step);
        return step;
    }
}
