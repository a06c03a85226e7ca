package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Identifier type for journeys, wrapping a string value through TransportApiIdentifier.
 */
public final class JourneyId extends TransportApiIdentifier<JourneyId> implements Serializable {
    public JourneyId(@NonNull final String value) {
        super(value);
    }
}
