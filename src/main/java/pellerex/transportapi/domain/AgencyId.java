package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/** A unique identifier for an agency */
public class AgencyId extends TransportApiIdentifier<AgencyId> implements Serializable {
    /**
     * Equality compares class and value, so this never equals another identifier type with the
     * same string.
     */
    public AgencyId(@NonNull String value) { super(value); }
}
