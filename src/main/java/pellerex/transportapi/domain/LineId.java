package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

/**
 * Identifier type for lines, wrapping a string through TransportApiIdentifier.
 */
public final class LineId extends TransportApiIdentifier<LineId> {
    public LineId(@NonNull final String id) {
        super(id);
    }
}
