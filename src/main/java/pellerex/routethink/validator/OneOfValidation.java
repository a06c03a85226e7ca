/*
 * Lists the accepted values for a field, read by OneOfFieldValidation; comparison is
 * case-sensitive unless caseSensitive is false.
 */
package pellerex.routethink.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneOfValidation {

    String[] value();

    boolean caseSensitive() default true;
}
