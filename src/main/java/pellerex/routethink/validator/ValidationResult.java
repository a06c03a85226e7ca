/*
 * Carries a value, a list of validation errors, or both, where a value with errors is a partial
 * result. Validity depends only on the error list being empty, while get, match and the transforms
 * also require a value to be present. transform and flatTransform chain steps so that the errors
 * of the first failing step pass through unchanged.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ValidationResult<T> {
    @NonNull
    public final Optional<T> mResult;

    @NonNull
    public final ImmutableList<ValidationError> mErrors;

    public ValidationResult(@NonNull T result) {
        // Optional.of rejects null, so neither this constructor nor the mapping function in
        // transform may yield null.
        mResult = Optional.of(result);
        mErrors = ImmutableList.of();
    }

    @NonNull
    public static <T> ValidationResult<T> of(@NonNull ImmutableList<ValidationError> errors) {
        return new ValidationResult<>(errors);
    }

    @NonNull
    public static <T> ValidationResult<T> of(@Nullable T result, @NonNull ImmutableList<ValidationError> errors) {
        return new ValidationResult<>(result, errors);
    }

    public static <T> ValidationResult<T> of(T result) {
        return new ValidationResult<>(result);
    }

    public ValidationResult(@Nullable T result, @NonNull ImmutableList<ValidationError> errors) {
        mResult = Optional.fromNullable(result);
        // The value is kept even when errors exist, so getPartialResultUnsafe can still return it.
        mErrors = ImmutableList.copyOf(errors);
    }

    public ValidationResult(@NonNull List<ValidationError> errors) {
        mResult = Optional.absent();
        mErrors = ImmutableList.copyOf(errors);
    }

    @NonNull
    public <U> ValidationResult<U> transform(Function<T, U> map) {
        if (isValid() && mResult.isPresent()) {
            U result = map.apply(mResult.get());
            return new ValidationResult<>(result);
        } else {
            // The value is dropped here, so an error-free result without a value stays valid but
            // still has no value.
            return new ValidationResult<>(mErrors);
        }
    }

    /**
     * Returns a result if present and the result is valid. Applies the transformation, otherwise returns the same errors.
     */
    @NonNull
    public <U> ValidationResult<U> flatTransform(Function<T, ValidationResult<U>> map) {
        if (isValid() && mResult.isPresent()) {
            ValidationResult<U> uValidationResult = map.apply(mResult.get());
            return uValidationResult;
        }
        return new ValidationResult<>(mErrors);
    }

    @Nullable
    public T getPartialResultUnsafe() {
        // Returns the value whatever the errors are, or null when there is no value.
        return mResult.orNull();
    }

    /**
     * Returns whether there were no validation errors
     */
    public boolean isValid() {
        return mErrors.isEmpty();
    }

    public ImmutableList<ValidationError> getErrors() {
        return mErrors;
    }

    /**
     * Returns non null result if the errors were empty
     */
    @NonNull
    public T get() {
        // An error-free result without a value also throws here.
        if (!isValid() || !mResult.isPresent()) {
            throw new IllegalArgumentException("Result is not valid, please check for validity before trying to access the value");
        }
        return mResult.get();
    }

    /**
     * Returns result if valid or null if not valid
     */
    @Nullable
    public T orNull() {
        // Any partial value kept alongside errors is ignored.
        return (isValid()) ? mResult.orNull() : null;
    }

    /**
     * Folds valid and invalid results, enforcing the correct handling of both cases
     */
    public <U> U match(Function<T, U> successCase, Function<ImmutableList<ValidationError>, U> failCase) {
        // A result with no errors and no value takes failCase, which then receives an empty list.
        return (!isValid() || !mResult.isPresent()) ? failCase.apply(mErrors) : successCase.apply(mResult.get());
    }
}
