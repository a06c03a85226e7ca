/*
 * Runtime-retained field annotation whose value is the regular expression that
 * RegexFieldValidation compiles and matches against the whole field.
 */
package pellerex.routethink.validator;

import androidx.annotation.RestrictTo;

import javax.annotation.RegEx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public @interface RegexValidation {
    @RegEx String value();
}
