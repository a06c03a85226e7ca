/*
 * Checks that a field's string form equals one of the values listed in its @OneOfValidation
 * annotation, comparing with or without case as the annotation says.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

public class OneOfFieldValidation extends FieldValidation<String> {

    public final ImmutableList<String> allowedValues;
    public final boolean caseSensitive;

    public OneOfFieldValidation(@NonNull Field field, ImmutableList<String> allowedValues, boolean caseSensitive) {
        super(field);
        this.allowedValues = allowedValues;
        this.caseSensitive = caseSensitive;
    }

    public static <T> Optional<OneOfFieldValidation> tryCreate(@NonNull Field field) {
        OneOfValidation validation = field.getAnnotation(OneOfValidation.class);
        if (validation == null) {
            return Optional.absent();
        }
        return Optional.of(new OneOfFieldValidation(field, ImmutableList.copyOf(validation.value()), validation.caseSensitive()));
    }

    @Override
    @Nullable
    public String getValue(Object instance) throws IllegalAccessException {
        // Any field type is accepted by comparing its toString, so an enum constant, for example,
        // is matched by its name unless toString is overridden.
        Object rawValue = field.get(instance);
        if (rawValue == null) {
            return null;
        }
        return rawValue.toString();
    }

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable String value) {
        // A null field always fails; no setting allows it.
        if (value == null) {
            return ValidationError.isNullError(field);
        }
        // Returns on the first match; with caseSensitive false an allowed value "GET" accepts
        // "get", and an empty allowed list makes every non-null value fail.
        for (String allowedValue : allowedValues) {
            boolean equalsAllowedValue = caseSensitive ? allowedValue.equals(value) : allowedValue.equalsIgnoreCase(value);
            if (equalsAllowedValue) {
                return ValidationError.none;
            }
        }

        return ValidationError.single("Expected %s to equal one of the valued specified in this annotation", this.field, value);
    }
}
