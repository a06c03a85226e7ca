package pellerex.routethink.validator;

import b.b.h0;
import b.b.i0;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

/**
 * Reports an error only when the field value is null.
 */
public class NonNullFieldValidation<T> extends FieldValidation<T> {

    public NonNullFieldValidation(@h0 Field field) {
        super(field);
    }

    public static <T> Optional<NonNullFieldValidation<T>> tryCreate(@h0 Field field) {

        if (!field.isAnnotationPresent(NonNullValidation.class)) {
            return Optional.absent();
        } else {
            return Optional.of(new NonNullFieldValidation<T>(field));
        }
    }

    @Override
    public ImmutableList<ValidationError> validateValue(@i0 T value) {
        if (value == null) {
            return ValidationError.isNullError(field);
        }
        return ValidationError.none;
    }
}
