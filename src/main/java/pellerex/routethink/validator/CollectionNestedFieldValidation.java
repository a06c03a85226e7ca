/*
 * Nested validation for Collection fields: the collection is copied into an ImmutableList in
 * iteration order, and NestedFieldValidation validates each element and keeps the per-element
 * errors.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.Collection;

public class CollectionNestedFieldValidation<T> extends NestedFieldValidation<T> {

    public CollectionNestedFieldValidation(@NonNull Field field, boolean isNullable) {
        super(field, isNullable, true);
    }

    @Override
    public ImmutableList<T> getInnerValues(Object object) {
        return ImmutableList.copyOf((Collection<T>) object);
    }
}
