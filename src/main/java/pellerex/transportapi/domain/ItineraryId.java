package pellerex.transportapi.domain;

import b.b.h0;

import java.io.Serializable;

/**
 * Typed identifier, so an itinerary id cannot be passed where another id type is expected.
 */
public final class ItineraryId extends TransportApiIdentifier<ItineraryId> implements Serializable {
    public ItineraryId(@h0 final String value) {
        super(value);
    }
}
