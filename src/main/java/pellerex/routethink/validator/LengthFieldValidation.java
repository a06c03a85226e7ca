/*
 * Checks that a String, array or Collection field's length lies within an inclusive range.
 * tryCreate reads @NonEmptyValidation or @LengthValidation from a field and picks the subclass
 * matching its declared type, which supplies getLength; validateValue compares that length with
 * the bounds.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;

public abstract class LengthFieldValidation<T> extends FieldValidation<T> {

    public final int mMinLength;
    public final int mMaxLength;

    public LengthFieldValidation(@NonNull Field field, int minLength, int maxLength) {
        super(field);
        mMinLength = minLength;
        mMaxLength = maxLength;
    }

    /**
     * Returns absent when neither annotation is present and throws IllegalArgumentException for an
     * annotated field of any other type, so a mistyped field fails when its rule is built.
     */
    public static Optional<LengthFieldValidation<?>> tryCreate(@NonNull Field field) {
        if (!field.isAnnotationPresent(NonEmptyValidation.class) && !field.isAnnotationPresent(LengthValidation.class)) {
            return Optional.absent();
        }

        // When both annotations are present, @NonEmptyValidation wins and the @LengthValidation
        // bounds are ignored.
        int minLength, maxLength;

        // Defaults for NonEmptyValidation
        if (field.isAnnotationPresent(NonEmptyValidation.class)) {
            minLength = 1;
            maxLength = Integer.MAX_VALUE;
        } else {
            LengthValidation lengthValidation = field.getAnnotation(LengthValidation.class);
            if (lengthValidation == null) {
                return Optional.absent();
            }
            minLength = lengthValidation.minLegth();
            maxLength = lengthValidation.maxLength();

            // Bounds are checked only for @LengthValidation; an inverted pair such as 5 and 2 is
            // rejected here instead of making every value fail.
            Preconditions.checkArgument(minLength <= maxLength, "Error expected %d to be smaller than %d for this validation", minLength, maxLength);
        }

        if (field.getType().isArray()) {
            return Optional.<LengthFieldValidation<?>>of(new ArrayLengthFieldValidation<>(field, minLength, maxLength));
        } else if (Objects.equals(field.getType(), String.class)) {
            return Optional.<LengthFieldValidation<?>>of(new StringLengthFieldValidation(field, minLength, maxLength));
        } else if (Collection.class.isAssignableFrom(field.getType())) {
            return Optional.<LengthFieldValidation<?>>of(new CollectionLengthFieldValidation<>(field, minLength, maxLength));
        }
        throw new IllegalArgumentException("Expected the type of field '" + field.getName() +
                "' in '" + field.getDeclaringClass().getName() +
                "' to be one of String, T[], or Collection<T> for @LengthValidation validation to be valid");
    }

    public abstract int getLength(@NonNull T value);

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable T value) {
        // A null value counts as length 0, so it passes only when the minimum is 0; under
        // @NonEmptyValidation, with bounds 1 to Integer.MAX_VALUE, null and empty both fail.
        int valueLength = 0;
        if (value != null) {
            valueLength = getLength(value);
        }
        // Both bounds are inclusive: with bounds 2 and 4, lengths 2, 3 and 4 pass and 5 fails.
        if (mMinLength <= valueLength && valueLength <= mMaxLength) {
            return ValidationError.none;
        } else {
            return ValidationError.single("Expected %s" +
                    String.format(Locale.UK, " to have a length between %d and %d "+
                            "but got a length of %d", mMinLength, mMaxLength, valueLength), this.field);
        }
    }
}
