package pellerex.routethink.domain;

import b.b.h0;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a class as being informed about how an update should be applied to an itinerary.
 */
public interface AffectsItinerary {
    /**
     * Applies update described by this {@link AffectsItinerary} to an itinerary.
     */
    @h0
    Itinerary updateItinerary(@h0 Itinerary itinerary, @h0 Itinerary updatedItinerary);
}
