package pellerex.transportapi.domain;

import b.b.h0;

import java.io.Serializable;

/**
 * Typed identifier, so a journey id cannot be passed where another id type is expected.
 */
public final class JourneyId extends TransportApiIdentifier<JourneyId> implements Serializable {
    public JourneyId(@h0 final String value) {
        super(value);
    }
}
