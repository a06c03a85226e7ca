/*
 * Nested validation for array fields: the array is copied into an ImmutableList so
 * NestedFieldValidation validates each element and reports errors per element.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

public class ArrayNestedFieldValidation<T> extends NestedFieldValidation<T> {

    public ArrayNestedFieldValidation(@NonNull Field field, boolean isNullable) {
        super(field, isNullable, true);
    }

    @Override
    public ImmutableList<T> getInnerValues(Object object) {
        return ImmutableList.copyOf((T[]) object);
    }

}
