/*
 * Length rule for Collection fields: the collection's size is the length checked against the
 * bounds, so an empty list fails a @NonEmptyValidation field.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.Collection;

public class CollectionLengthFieldValidation<T> extends LengthFieldValidation<Collection<T>> {

    public CollectionLengthFieldValidation(@NonNull Field field, int minLength, int maxLength) {
        super(field, minLength, maxLength);
    }

    @Override
    public int getLength(@NonNull Collection<T> value) {
        return value.size();
    }
}
