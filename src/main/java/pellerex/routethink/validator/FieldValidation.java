/*
 * Base of every field rule: the constructor makes the reflected field readable, validate reads it
 * from a parent object through getValue, and subclasses decide in validateValue which errors the
 * value produces.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class FieldValidation<T> {

    @NonNull
    public final Field field;

    public FieldValidation(@NonNull Field field) {
        this.field = field;
        this.field.setAccessible(true);
    }


    @Nullable
    @SuppressWarnings("unchecked")
    public T getValue(Object instance) throws IllegalAccessException {
        return (T) field.get(instance);
    }

    @NonNull
    public final ImmutableList<ValidationError> validate(@NonNull Object parent) {
        T value;
        try {
            value = getValue(parent);
        } catch (NullPointerException e) {
            value = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return validateValue(value);
    }

    public abstract ImmutableList<ValidationError> validateValue(@Nullable T value);

}
