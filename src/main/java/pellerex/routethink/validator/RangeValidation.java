package pellerex.routethink.validator;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the double field should be in a certain range, inclusive. The default min is the smallest positive
 * double and the default max is the largest double.
 * Applies to {@code double} fields instead of {@code Double}. As a result {@code null} values will not be picked up by this annotation.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public @interface RangeValidation {
    /**
     * Double.MIN_VALUE is about 4.9e-324, not the most negative double. A field that may hold 0 or
     * negatives needs an explicit min.
     */
    double min() default Double.MIN_VALUE;

    double max() default Double.MAX_VALUE;
}
