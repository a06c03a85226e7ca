/*
 * Base for identifiers that wrap one comparable value and define equality, hashing, string form
 * and ordering from it. The self-referencing type parameter restricts comparison to identifiers of
 * the same kind.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base for unique identifiers in the Transport API
 */
public abstract class Identifier<T extends Comparable<T>, TIdentifier extends Identifier<T, TIdentifier>> implements Comparable<TIdentifier>, Serializable {
    @NonNull public final T value;
    public Identifier(@NonNull T value) { this.value = value; }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) return false;
        if( this == o ) return true;
        // An exact class match is required, so an AgencyId and a FareProductId holding the same
        // string are not equal.
        if( !Objects.equals(o.getClass(), getClass())) return false;
        Identifier<?, ?> that = (Identifier<?, ?>) o;
        return Objects.equals(value, that.value);
    }

    /** Return the underlying value used to uniquely identify an object */
    public T getUnderlyingValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @NonNull
    @Override
    public String toString() {
        return Objects.toString(value);
    }

    @Override
    public int compareTo(@NonNull TIdentifier identifier) {
        // Objects.compare returns 0 when both values are the same reference; otherwise it defers
        // to the value's own compareTo.
        return Objects.compare(value,
                               identifier.getUnderlyingValue(),
                               Comparable::compareTo);
    }
}
