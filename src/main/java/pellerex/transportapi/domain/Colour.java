/*
 * Wraps a colour string as an Identifier and lowercases it in the constructor, so equality,
 * hashing and ordering ignore letter case.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/** Encapsulation of a hexadecimal colour string */
public final class Colour extends Identifier<String, Colour> implements Serializable {

    public Colour(@NonNull String value) { super(value.toLowerCase()); }

    @NonNull
    public String getHexString() {
        return getUnderlyingValue();
    }

    @NonNull
    @Override
    public String toString() { return getUnderlyingValue(); }
}
