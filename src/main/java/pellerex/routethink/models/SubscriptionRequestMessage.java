package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.routing.features.FeatureNameResolver;

/**
 * A request message for initiating a subscription.
 *
 * <p>Data sent using this request message type has the following sub-fields:</p>
 * <ul>
 *     <li>{@code feature}: A String. Identifies the feature of this subscription, resolved from the selector.</li>
 *     <li>{@code selector}: The {@link FeatureSelectorMessage} the subscription is made for.</li>
 * </ul>
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SubscriptionRequestMessage {
    @NonNull public final String feature;
    @NonNull public final FeatureSelectorMessage selector;

    public SubscriptionRequestMessage(@NonNull FeatureSelectorMessage selector) {
        // The feature is resolved from the selector once, at construction; both fields are final,
        // so they stay consistent.
        this.feature = FeatureNameResolver.getFeatureName(selector);
        this.selector = selector;
    }
}
