package pellerex.routethink.validator;

import b.b.h0;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Each element is validated on its own; a null element makes copyOf throw, which validate treats
 * as a null field.
 */
public class CollectionNestedFieldValidation<T> extends NestedFieldValidation<T> {

    public CollectionNestedFieldValidation(@h0 Field field, boolean isNullable) {
        super(field, isNullable, true);
    }

    @Override
    public ImmutableList<T> getInnerValues(Object object) {
        return ImmutableList.copyOf((Collection<T>) object);
    }
}
