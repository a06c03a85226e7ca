/*
 * Marks a subtype with the label RuntimeTypeAdapterFactory writes and reads in the type field to
 * pick that subtype.
 */
package pellerex.routethink.utils;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JsonTypeName {

    String value();
}
