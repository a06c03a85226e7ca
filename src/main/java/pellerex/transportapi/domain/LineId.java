package pellerex.transportapi.domain;

import b.b.h0;

/**
 * Typed identifier, so a line id cannot be passed where another id type is expected.
 */
public final class LineId extends TransportApiIdentifier<LineId> {
    public LineId(@h0 final String id) {
        super(id);
    }
}
