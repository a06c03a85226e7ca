package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * Legs and inferred steps sort together. Neighbours are looked up through the itinerary passed in
 * rather than a stored reference.
 */
public interface ItineraryStep extends Comparable<ItineraryStep>, Serializable {

    Optional<Leg> getNextLeg(final @h0 Itinerary itinerary);
    Optional<ItineraryStep> getNextStep(final @h0 Itinerary itinerary);
    Optional<Leg> getPreviousLeg(final @h0 Itinerary itinerary);
    Optional<ItineraryStep> getPreviousStep(final @h0 Itinerary itinerary);
}
