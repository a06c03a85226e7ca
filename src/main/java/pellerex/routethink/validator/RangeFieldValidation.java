/*
 * Checks that a double field lies within an inclusive range taken from its RangeValidation
 * annotation. tryCreate builds the check only for annotated fields, getValue reads the primitive
 * by reflection, and validateValue compares it and reports a single error when it is outside.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.Locale;

public class RangeFieldValidation extends FieldValidation<Double> {
    public final double min;
    public final double max;

    public RangeFieldValidation(@NonNull Field field, double min, double max) {
        super(field);
        this.min = min;
        this.max = max;
    }

    @Override
    public Double getValue(Object instance) throws IllegalAccessException {
        return field.getDouble(instance);
    }

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable Double value) {
        if (value == null) return ValidationError.isNullError(field);
        // Both bounds are inclusive, so with min 0 and max 10 the values 0 and 10 pass and 10.5
        // fails; NaN fails both comparisons and is reported.
        if (min <= value && value <= max) {
            return ValidationError.none;
        }

        // The numbers are formatted here with the UK locale, leaving only %s for
        // ValidationError.toString to fill with the field name.
        String error = "Expected %s" + String.format(Locale.UK, " to be in range (%f, %f) but got %f", min, max, value);

        return ValidationError.single(error, field);
    }

    public static Optional<RangeFieldValidation> tryCreate(@NonNull Field field) {
        RangeValidation annotation = field.getAnnotation(RangeValidation.class);
        if (annotation == null) {
            return Optional.absent();
        }

        double min = annotation.min();
        double max = annotation.max();

        return Optional.of(new RangeFieldValidation(field, min, max));
    }
}
