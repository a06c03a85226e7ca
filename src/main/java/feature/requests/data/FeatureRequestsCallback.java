package feature.requests.data;

/**
 * Told when feature requests have been loaded, or why they could not be.
 */
public interface FeatureRequestsCallback<T> {
    void onFeatureRequestsLoaded(T response);

    void onError(Throwable error);
}
