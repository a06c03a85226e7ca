package feature.requests.common;

/**
 * What a feature-request screen's presenter offers the screens around it.
 */
public interface FeatureRequestsContract {
}
