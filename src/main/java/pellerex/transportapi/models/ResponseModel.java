package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.Serializable;

/**
 * Every response model is Serializable and converts itself to its domain type T.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ResponseModel<T> extends Serializable {
    /**
     * Convert the API representation into the domain representation.
     *
     * @return The domain object represented by this model.
     */
    @NonNull
    T toDomain();

}
