/*
 * Nested validation for a field holding one object: the value is wrapped in a one-element list,
 * and its errors are reported directly under the field.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

public class NestedObjectFieldValidation<T> extends NestedFieldValidation<T> {
    public NestedObjectFieldValidation(@NonNull Field field, boolean isNullable) {
        super(field, isNullable, false);
    }

    @Override
    public ImmutableList<T> getInnerValues(Object object) {
        return ImmutableList.of((T) object);
    }
}
