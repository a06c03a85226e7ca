/*
 * Serializable base for subscription replies, with two tagged variants. "subscription_created"
 * carries a required subscription id, and "error" carries an optional message. The private
 * constructor keeps any subclass outside this class from being declared.
 */
package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.Serializable;

import pellerex.routethink.utils.JsonBaseType;
import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonNullValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonBaseType({ SubscriptionResponseMessage.SubscriptionCreated.class, SubscriptionResponseMessage.SubscriptionError.class })
public abstract class SubscriptionResponseMessage implements Serializable {
    private SubscriptionResponseMessage() {

    }

    @JsonTypeName("subscription_created")
    public final class SubscriptionCreated extends SubscriptionResponseMessage {
        /**
         * The subscription id is annotated as both non-null for validation and NonNull for callers
         * of the getter.
         */
        @NonNullValidation
        @NonNull
        public String subscriptionId;

        @NonNull
        public String getSubscriptionId() {
            return this.subscriptionId;
        }
    }

    @JsonTypeName("error")
    public final class SubscriptionError extends SubscriptionResponseMessage {
        /**
         * The message has no validation annotation, so it may be null, as the Nullable getter
         * marks.
         */
        public String message;

        @Nullable
        public String getMessage() {
            return this.message;
        }
    }
}
