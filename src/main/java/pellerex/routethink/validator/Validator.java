/*
 * Validates objects by reflecting over the annotations on the declared fields of their class.
 * validate looks up a Validator for the class, or builds one once and caches it, holding every
 * field check found; it then runs each check on the object and gathers all errors. The cache is a
 * shared static map guarded by synchronizing on it.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Validator<T> {
    public final static Map<Class, Validator<?>> validators = new HashMap<>();
    public final ImmutableList<FieldValidation<?>> mValidations;

    public Validator(ImmutableList<FieldValidation<?>> validations) {
        mValidations = ImmutableList.copyOf(validations);
    }

    public static <T> ValidationResult<T> validate(@NonNull T item) {
        Validator<T> validator = (Validator<T>) getOrCreateValidator(item.getClass());
        return validator.validateInternal(item);
    }

    @NonNull
    public static Validator<?> getOrCreateValidator(Class<?> tClass) {
        synchronized (validators) {
            if (!validators.containsKey(tClass)) {
                // Building happens inside the lock, so concurrent first calls for one class build
                // its Validator only once.
                Validator<?> validator = build(tClass);
                validators.put(tClass, validator);
                return validator;
            }
            return validators.get(tClass);
        }
    }

    public static <T> Validator<T> build(Class<T> tClass) {
        // getDeclaredFields excludes inherited fields, so annotations on a superclass are not
        // checked.
        ImmutableList<Field> declaredFields = ImmutableList.copyOf(tClass.getDeclaredFields());

        return new Validator<>(getValidations(declaredFields));
    }

    private static ImmutableList<FieldValidation<?>> getValidations(ImmutableList<Field> declaredFields) {
        ImmutableList.Builder<FieldValidation<?>> builder = ImmutableList.builder();

        for (Field field : declaredFields) {
            // Each tryCreate gives an empty or one-element set, so a field with several
            // annotations gets several checks, added in this order.
            builder.addAll(NonNullFieldValidation.tryCreate(field).asSet());
            builder.addAll(RangeFieldValidation.tryCreate(field).asSet());
            builder.addAll(NestedFieldValidation.tryCreate(field).asSet());
            builder.addAll(LengthFieldValidation.tryCreate(field).asSet());
            builder.addAll(RegexFieldValidation.tryCreate(field).asSet());
            builder.addAll(OneOfFieldValidation.tryCreate(field).asSet());
        }
        return builder.build();
    }

    private ValidationResult<T> validateInternal(@Nullable final T item) {
        if (item == null) return null;
        List<ValidationError> validationErrors = new LinkedList<>();

        // Every check runs even after earlier failures, so one call reports all problems.
        for (FieldValidation<?> validation : mValidations) {
            ImmutableList<ValidationError> errors = validation.validate(item);
            validationErrors.addAll(errors);
        }

        if (validationErrors.isEmpty()) {
            return ValidationResult.of(item);
        }
        // The item is kept together with its errors, giving a partial result.
        return ValidationResult.of(item, ImmutableList.copyOf(validationErrors));
    }
}
