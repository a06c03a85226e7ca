package pellerex.routethink.validator;

import b.b.h0;

import java.lang.reflect.Field;

/**
 * Length of an array field; the base class treats null as length 0.
 */
public class ArrayLengthFieldValidation<T> extends LengthFieldValidation<T[]> {

    public ArrayLengthFieldValidation(@h0 Field field, int minLength, int maxLength) {
        super(field, minLength, maxLength);
    }

    @Override
    public int getLength(@h0 T[] value) {
        return value.length;
    }
}
