package pellerex.routethink;

/** Thrown when a RouteThink subscription request fails. */
public class SubscriptionFailureException extends RuntimeException {
    /**
     * Carries the message from the server's SubscriptionError unchanged.
     */
    public SubscriptionFailureException(final String subscriptionRequestFailureMessage) {
        super(subscriptionRequestFailureMessage);
    }
}
