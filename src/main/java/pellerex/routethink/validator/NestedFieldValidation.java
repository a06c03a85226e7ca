/*
 * Validates the objects held in a field by running Validator.validate on each. tryCreate picks a
 * subclass from the field's declared type, array, Collection or single object, and getValue turns
 * the field's content into a list through that subclass's getInnerValues; validateValue then
 * applies the nullable rule and gathers the inner errors under one error for the field.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.Collection;

public abstract class NestedFieldValidation<T> extends FieldValidation<ImmutableList<T>> {

    public final boolean mIsNullable;
    /**
     * True for the array and Collection subclasses; decides whether the field error keeps one
     * error per invalid element or unwraps the single object's own errors.
     */
    public final boolean mIsCollection;


    public NestedFieldValidation(@NonNull Field field, boolean isNullable, boolean isCollection) {
        super(field);
        mIsNullable = isNullable;
        mIsCollection = isCollection;
    }

    public static <T> Optional<NestedFieldValidation<T>> tryCreate(@NonNull Field field) {
        NestedValidation validation = field.getAnnotation(NestedValidation.class);
        if (validation == null) {
            return Optional.absent();
        }

        if (field.getType().isArray()) {
            return Optional.<NestedFieldValidation<T>>of(new ArrayNestedFieldValidation<T>(field, validation.isNullable()));
        } else if (Collection.class.isAssignableFrom(field.getType())) {
            return Optional.<NestedFieldValidation<T>>of(new CollectionNestedFieldValidation<T>(field, validation.isNullable()));
        } else {
            return Optional.<NestedFieldValidation<T>>of(new NestedObjectFieldValidation<T>(field, validation.isNullable()));
        }
    }

    @Override
    public ImmutableList<T> getValue(Object instance) throws IllegalAccessException {
        Object value = field.get(instance);
        // A null field stays null rather than becoming an empty list, so validateValue can apply
        // the nullable rule.
        if (value == null) {
            return null;
        }
        return getInnerValues(value);
    }

    public abstract ImmutableList<T> getInnerValues(Object object);

    @Override
    public ImmutableList<ValidationError> validateValue(@Nullable ImmutableList<T> value) {
        if (value == null) {
            if (mIsNullable) {
                return ValidationError.none;
            } else {
                return ValidationError.isNullError(field);
            }
        }

        ImmutableList.Builder<ValidationError> errors = ImmutableList.builder();
        // Each invalid element contributes an error carrying that element and its inner errors;
        // valid elements add nothing, so an empty array or collection passes.
        for (T subValue : value) {
            ValidationResult<T> validationResults = Validator.validate(subValue);
            if (!validationResults.isValid()) {
                errors.addAll(ValidationError.single(String.format("The value of type %s is invalid, " + "please refer to the inner errors for more details", field.getType().getSimpleName()), this.field, subValue, validationResults.getErrors()));
            }
        }

        ImmutableList<ValidationError> validationErrors = errors.build();
        if (validationErrors.isEmpty()) {
            return ValidationError.none;
        }
        // A single object yields at most one element error, so its inner errors are attached
        // straight to the field error instead of adding an extra layer.
        if (!mIsCollection) {
            return ValidationError.single("One or more of the values of field %s is invalid, " + "please refer to the inner errors for more details", this.field, value, validationErrors.get(0).getInnerErrors());
        } else {
            return ValidationError.single("One or more of the values of field %s is invalid, " + "please refer to the inner errors for more details", this.field, value, validationErrors);
        }
    }
}
