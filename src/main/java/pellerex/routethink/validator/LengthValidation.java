/*
 * Declares inclusive length bounds for a field, read by LengthFieldValidation.tryCreate; the
 * defaults, 0 to Integer.MAX_VALUE, accept any length, null included.
 */
package pellerex.routethink.validator;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LengthValidation {

    int minLegth() default 0;

    int maxLength() default Integer.MAX_VALUE;
}
