/*
 * Describes one validation failure as a format message, the field name, the offending value and
 * optional nested errors. The static helpers wrap a single error in an immutable list, so checks
 * can return none, one error or a concatenation in the same way. toString renders the message by
 * formatting it with the field name and the value.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ValidationError {
    /**
     * Shared empty list meaning the check passed.
     */
    public static final ImmutableList<ValidationError> none = ImmutableList.of();

    @NonNull
    public final String mMessage;
    @NonNull
    public final String fieldName;
    @Nullable
    public final Object value;

    public static ImmutableList<ValidationError> isNullError(Field field) {
        return single("Expected %s to be non-null", field);
    }

    public final ImmutableList<ValidationError> innerErrors;

    public ValidationError(@NonNull String message, @NonNull String fieldName, @Nullable Object value) {
        mMessage = message;
        this.fieldName = fieldName;
        this.value = value;
        // Set to an empty list so callers can iterate innerErrors without a null check.
        innerErrors = ImmutableList.of();
    }

    public static ImmutableList<ValidationError> single(@NonNull String message, @NonNull Field field, @Nullable Object value) {
        return ImmutableList.of(new ValidationError(message, field.getName(), value));
    }

    public static ImmutableList<ValidationError> single(@NonNull String message, @NonNull Field field) {
        return ImmutableList.of(new ValidationError(message, field.getName(), null));
    }

    public static ImmutableList<ValidationError> single(@NonNull String message, @NonNull Field field, @Nullable Object value, ImmutableList<ValidationError> innerErrors) {
        return ImmutableList.of(new ValidationError(message, field.getName(), value, innerErrors));
    }

    public ValidationError(@NonNull String message, @NonNull String fieldName, @Nullable Object value, ImmutableList<ValidationError> innerErrors) {
        mMessage = message;
        this.fieldName = fieldName;
        this.value = value;
        this.innerErrors = innerErrors;
    }

    @NonNull
    public String getFieldName() {
        return fieldName;
    }

    @NonNull
    public ImmutableList<ValidationError> getInnerErrors() {
        return innerErrors;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    @Override
    public String toString() {
        // The field name fills the first argument and the value the second, so the message
        // "Expected %s to be non-null" for a field named id prints "Expected id to be non-null";
        // inner errors are not included.
        return String.format(mMessage, fieldName, value);
    }
}
