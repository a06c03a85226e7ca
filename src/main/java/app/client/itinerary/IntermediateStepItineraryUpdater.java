/*
 * Provides one shared Guava Function that passes each intermediate itinerary step to
 * Itinerary.asItineraryStep and returns the step it was given.
 */
package app.client.itinerary;

import com.google.common.base.Function;

import pellerex.transportapi.domain.IntermediateItineraryStep;
import pellerex.transportapi.domain.Itinerary;

public final class IntermediateStepItineraryUpdater implements Function {
    public static final IntermediateStepItineraryUpdater INSTANCE =
            new IntermediateStepItineraryUpdater();

    private IntermediateStepItineraryUpdater() {
        super();
    }

    @Override
    public final Object apply(Object step) {
        // Any input that is not an IntermediateItineraryStep fails here with ClassCastException.
        Itinerary.asItineraryStep((IntermediateItineraryStep) step);
        return step;
    }
}
