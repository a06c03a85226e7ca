/*
 * Reads a feature name from the FeatureName annotation on the runtime class of a selector message.
 */
package app.routing.features;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import pellerex.routethink.models.FeatureName;
import pellerex.routethink.models.FeatureSelectorMessage;

public final class FeatureNameResolver {

    @NonNull()
    public static String getFeatureName(@NonNull() FeatureSelectorMessage featureSelector) {
        // getClass() gives the concrete subclass, so the annotation has to be visible on that
        // class at runtime.
        FeatureName annotation = featureSelector.getClass().getAnnotation(FeatureName.class);
        // A missing annotation throws NullPointerException, and the message includes the class's
        // simple name.
        Preconditions.checkNotNull(annotation, "FeaturesSelectorMessages must be annotated with a feature name; %s is not correctly annotated", featureSelector.getClass().getSimpleName());

        return annotation.name();
    }
}
