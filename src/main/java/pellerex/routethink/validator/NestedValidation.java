/*
 * Marks a field whose value or elements must pass validation themselves; isNullable lets a null
 * field pass instead of reporting a null error.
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
public @interface NestedValidation {
    boolean isNullable() default false;
}
