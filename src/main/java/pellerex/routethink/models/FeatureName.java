/*
 * Annotation retained at runtime that attaches a feature name string to a type;
 * TripUpdatesFeatureSelectorMessage uses it to declare "trip_updates".
 */
package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface FeatureName {
    @NonNull String name();
}
