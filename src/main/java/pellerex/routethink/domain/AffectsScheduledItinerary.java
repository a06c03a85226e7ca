package pellerex.routethink.domain;

import b.b.h0;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a trip update as being able to update a scheduled itinerary.
 */
public interface AffectsScheduledItinerary extends AffectsItinerary {
    /**
     * Updates scheduled itinerary to match current information.
     */
    @h0
    Itinerary updateScheduledItinerary(@h0 Itinerary itinerary);
}
