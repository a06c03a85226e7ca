package pellerex.routethink.location.providers;

/**
 * An exception of this type is thrown to consumers of a {@link ILocationProvider} implementation
 * in case the provider could not be initialised properly to provide its intended functionalities
 */
public final class ProviderUnsupportedException extends Exception{
    /**
     * Used when initialisation fails with no underlying exception.
     */
    public ProviderUnsupportedException(final String message) {
        super(message);
    }

    /**
     * Wraps the IllegalArgumentException raised while requesting updates.
     */
    public ProviderUnsupportedException(final Throwable ex) {
        super(ex);
    }
}
