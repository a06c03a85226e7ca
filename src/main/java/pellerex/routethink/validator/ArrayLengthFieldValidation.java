/*
 * Length rule for array fields: supplies the element count that LengthFieldValidation compares
 * with its minimum and maximum.
 */
package pellerex.routethink.validator;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class ArrayLengthFieldValidation<T> extends LengthFieldValidation<T[]> {

    public ArrayLengthFieldValidation(@NonNull Field field, int minLength, int maxLength) {
        super(field, minLength, maxLength);
    }

    @Override
    public int getLength(@NonNull T[] value) {
        return value.length;
    }
}
