package pellerex.routethink.validator;

import b.b.p0;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@p0(p0.a_2.LIBRARY)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NestedValidation {
    /**
     * When false, a null field is reported as an error.
     */
    boolean isNullable() default false;
}
