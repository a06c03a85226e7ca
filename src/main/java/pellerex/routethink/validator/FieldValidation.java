package pellerex.routethink.validator;

import b.b.h0;
import b.b.i0;
import b.b.p0;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;

@p0(p0.a_2.LIBRARY)
public abstract class FieldValidation<T> {

    @h0
    public final Field field;

    /**
     * setAccessible lets private fields be read by reflection.
     */
    public FieldValidation(@h0 Field field) {
        this.field = field;
        this.field.setAccessible(true);
    }


    @i0
    @SuppressWarnings("unchecked")
    public T getValue(Object instance) throws IllegalAccessException {
        return (T) field.get(instance);
    }

    /**
     * Field.get throws NullPointerException for a null parent, so a null parent, or an exception
     * while reading, is validated as a null value.
     */
    @h0
    public final ImmutableList<ValidationError> validate(@h0 Object parent) {
        try {
            return validateValue(getValue(parent));
        } catch (NullPointerException e) {
            return validateValue(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public abstract ImmutableList<ValidationError> validateValue(@i0 T value);

}
