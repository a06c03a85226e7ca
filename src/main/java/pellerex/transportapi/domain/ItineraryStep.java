package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * Common type for legs and intermediate steps, so both can be ordered in one list. Each neighbour
 * lookup is resolved against the itinerary passed in.
 */
public interface ItineraryStep extends Comparable<ItineraryStep>, Serializable {

    Optional<Leg> getNextLeg(final @NonNull Itinerary itinerary);
    Optional<ItineraryStep> getNextStep(final @NonNull Itinerary itinerary);
    Optional<Leg> getPreviousLeg(final @NonNull Itinerary itinerary);
    Optional<ItineraryStep> getPreviousStep(final @NonNull Itinerary itinerary);
}
