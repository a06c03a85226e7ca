package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A unique identifier for fare products
 */
public class FareProductId extends TransportApiIdentifier<FareProductId> implements Serializable {
    /**
     * Equality also checks the class, so this never equals an AgencyId with the same string.
     */
    public FareProductId(@NonNull String value) { super(value); }
}
