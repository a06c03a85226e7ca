/*
 * Looks up one step of an itinerary by index and answers which legs come before and after it,
 * optionally narrowed to a leg subclass. The step is fetched once in the constructor and kept in a
 * final field, so each later call works on that same step object.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;

public final class ItineraryStepRef<T extends ItineraryStep> {
    @NonNull
    public final Itinerary itinerary;
    @NonNull
    public final T step;

    public ItineraryStepRef(@NonNull Itinerary itinerary, int stepIndex) {
        this.itinerary = itinerary;
        // The cast to T is unchecked, so the caller's choice of T must match the step at
        // stepIndex; a mismatch only fails later, where the step is used as a T.
        this.step = (T) this.itinerary.getSteps().get(stepIndex);
    }

    public @NonNull Itinerary getItinerary() {
        return itinerary;
    }

    public @NonNull T getStep() {
        return step;
    }

    public @NonNull Optional<Leg> getNextLeg() {
        return step.getNextLeg(itinerary);
    }

    public @NonNull Optional<Leg> getPreviousLeg() {
        return step.getPreviousLeg(itinerary);
    }

    public @NonNull <V extends Leg> Optional<V> nextLegOfType(Class<V> type) {
        Optional<Leg> maybeLeg = getNextLeg();

        // Absent both when there is no neighbouring leg and when that leg is not a V; for example,
        // a WalkingLeg next with TransitLeg.class gives absent.
        if (maybeLeg.isPresent()) {
            return type.isInstance(maybeLeg.get())
                    ? Optional.of((V) maybeLeg.get())
                    : Optional.absent();
        }

        return Optional.absent();
    }

    public @NonNull <V extends Leg> Optional<V> previousLegOfType(Class<V> type) {
        Optional<Leg> maybeLeg = getPreviousLeg();

        if (maybeLeg.isPresent()) {
            return type.isInstance(maybeLeg.get())
                    ? Optional.of((V) maybeLeg.get())
                    : Optional.absent();
        }

        return Optional.absent();
    }
}
