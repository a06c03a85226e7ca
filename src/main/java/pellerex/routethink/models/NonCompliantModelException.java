/*
 * Unchecked exception that carries a failed validation result: the list of validation errors and
 * whatever partial model the validation produced.
 */
package pellerex.routethink.models;

import com.google.common.collect.ImmutableList;

import pellerex.routethink.validator.ValidationError;
import pellerex.routethink.validator.ValidationResult;

public final class NonCompliantModelException extends RuntimeException {
    /**
     * This field is public and is also returned by getErrors, so both routes give the same list.
     */
    public final ImmutableList<ValidationError> errors;
    public final Object result;

    public NonCompliantModelException(ValidationResult<?> validationResult) {
        super("Expected model to conform to the contract as specified by pellerex.routethink.models, please see " +
              "the errors field for details on what caused the exception");
        // The partial result is taken through getPartialResultUnsafe and stored untyped, so
        // callers must cast whatever getPartialResult returns.
        this.result = validationResult.getPartialResultUnsafe();
        this.errors = validationResult.getErrors();
    }

    public ImmutableList<ValidationError> getErrors() {
        return errors;
    }

    public Object getPartialResult() {
        return result;
    }
}
