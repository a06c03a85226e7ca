package pellerex.routethink.models;

/**
 * A marker interface for feature-selector messages.
 */
public interface FeatureSelectorMessage {
}
