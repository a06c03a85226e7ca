/*
 * Reports a null error for a null field; tryCreate builds the rule only when the field carries
 * @NonNullValidation, and validateValue returns no errors for any non-null value.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

public class NonNullFieldValidation<T> extends FieldValidation<T> {

    public NonNullFieldValidation(@NonNull Field field) {
        super(field);
    }

    public static <T> Optional<NonNullFieldValidation<T>> tryCreate(@NonNull Field field) {

        if (!field.isAnnotationPresent(NonNullValidation.class)) {
            return Optional.absent();
        } else {
            return Optional.of(new NonNullFieldValidation<T>(field));
        }
    }

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable T value) {
        if (value == null) {
            return ValidationError.isNullError(field);
        }
        return ValidationError.none;
    }
}
