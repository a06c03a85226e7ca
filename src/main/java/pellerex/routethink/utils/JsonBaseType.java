package pellerex.routethink.utils;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JsonBaseType {

    // Subclasses that ofAnnotated registers; each needs @JsonTypeName and must extend the
    // annotated type.
    Class<?>[] value();

    /**
     * @return The field containing the actual type the json object represents, defaults to type
     */
    String typeFieldName() default "type";

    // When true, the type field stays in the object given to the subtype's adapter.
    boolean maintainType() default false;
}
