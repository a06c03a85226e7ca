/*
 * Base for itinerary steps that sit between legs. Each step is positioned only by the index of the
 * leg before it, and an absent index means the step comes before the first leg. Neighbouring legs
 * are found by index in the itinerary's leg list. The same index drives comparison with legs and
 * with other intermediate steps, so a step sorts right after the leg it follows.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import pellerex.transportapi.FunctionalExtensions;

public abstract class IntermediateItineraryStep implements ItineraryStep {
    @NonNull public final Optional<Integer> previousLegIndex;

    public IntermediateItineraryStep(@NonNull Optional<Integer> previousLegIndex) {
        this.previousLegIndex = previousLegIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntermediateItineraryStep that = (IntermediateItineraryStep) o;
        return getPreviousLegIndex().equals(that.getPreviousLegIndex());
    }

    @Override
    public Optional<Leg> getNextLeg(@NonNull Itinerary itinerary) {
        // With an absent index the next leg is looked up at position 0; with index 2 it is looked
        // up at position 3.
        return FunctionalExtensions.tryGet(itinerary.getLegs(), previousLegIndex
                .transform(i -> i + 1)
                .or(0));
    }

    @Override
    public Optional<ItineraryStep> getNextStep(@NonNull Itinerary itinerary) {
        return getNextLeg(itinerary).transform(FunctionalExtensions::cast);
    }

    @Override
    public Optional<Leg> getPreviousLeg(@NonNull Itinerary itinerary) {
        // An absent index maps to -1, a position that holds no leg.
        return FunctionalExtensions.tryGet(itinerary.getLegs(), previousLegIndex.or(-1));
    }

    @NonNull
    public Optional<Integer> getPreviousLegIndex() {
        return previousLegIndex;
    }

    @Override
    public Optional<ItineraryStep> getPreviousStep(@NonNull Itinerary itinerary) {
        return getPreviousLeg(itinerary).transform(FunctionalExtensions::cast);
    }

    @Override
    public int hashCode() {
        // An absent index hashes as -1, the same value used for absence when comparing.
        return Objects.hashCode(previousLegIndex.or(-1), 17);
    }

    @Override
    public int compareTo(@NonNull ItineraryStep itineraryStep) {
        boolean isLeg = itineraryStep instanceof Leg;
        Preconditions.checkArgument(isLeg || itineraryStep instanceof IntermediateItineraryStep);
        if (isLeg) {
            int legIndex = ((Leg)itineraryStep).getLegIndex();
            // For example, a step after leg 1 compared with leg 1 returns 1 and sorts after it;
            // compared with leg 2 it compares 1 with 2 and sorts before. An absent index becomes
            // -1 and sorts before leg 0.
            int prevLegIndex = getPreviousLegIndex().or(-1);
            if (legIndex == prevLegIndex) {
                // A step that follows a leg sorts after that leg
                return 1;
            }else{
                return Integer.compare(prevLegIndex, legIndex);
            }
        }else{
            int comparisonPrevLegIndex =
                    ((IntermediateItineraryStep) itineraryStep)
                            .getPreviousLegIndex().or(-1);
            // Two intermediate steps are ordered by previous-leg index with absent first; steps
            // with the same index compare as 0, even when their subclasses differ.
            return Integer.compare(getPreviousLegIndex().or(-1), comparisonPrevLegIndex);
        }
    }
}
