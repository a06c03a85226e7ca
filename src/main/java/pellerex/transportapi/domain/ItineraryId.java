package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Identifier type for itineraries, wrapping a string value through TransportApiIdentifier.
 */
public final class ItineraryId extends TransportApiIdentifier<ItineraryId> implements Serializable {
    public ItineraryId(@NonNull final String value) {
        super(value);
    }
}
