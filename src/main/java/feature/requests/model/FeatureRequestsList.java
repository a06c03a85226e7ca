package feature.requests.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of feature requests as fetched.
 */
public class FeatureRequestsList {
    private final List<FeatureRequest> items = new ArrayList<>();

    public List<FeatureRequest> getItems() {
        return items;
    }
}
