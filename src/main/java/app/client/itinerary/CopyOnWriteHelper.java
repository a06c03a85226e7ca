/*
 * Applies a mutator to a copy of the object passed in, then validates the copy before returning
 * it.
 */
package app.client.itinerary;

import pellerex.transportapi.domain.CopyOnWrite;

public final class CopyOnWriteHelper {
    public static CopyOnWrite immutableUpdate(CopyOnWrite itineraryStep, CopyOnWrite.Mutator mutator) {
        final CopyOnWrite tripUpdate = itineraryStep.copy();
        mutator.mutate(tripUpdate);

        // Validation follows the mutation, so the result is checked before the caller gets it.
        tripUpdate.validate();
        return tripUpdate;
    }
}
