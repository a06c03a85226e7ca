/*
 * Lazily creates one shared instance that remembers each feature's state the first time it is
 * asked for, reading it from InstabugCore. Later calls are answered from memory until clearCache
 * empties the map.
 */
package app.mirobex;

import android.content.Context;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;

import java.util.EnumMap;
import java.util.Map;

/**
 * Caches feature states as first read from the SDK, until the cache is cleared.
 */
public final class CacheManager {
    private static CacheManager instance;

    private final Map<Feature, Feature.State> featureStates = new EnumMap<>(Feature.class);

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized Feature.State getFeatureState(Feature feature) {
        Feature.State state = featureStates.get(feature);
        // A missing state is fetched and stored; if the SDK returns null, the stored null still
        // misses here, so the next call asks again.
        if (state == null) {
            state = InstabugCore.getFeatureState(feature);
            featureStates.put(feature, state);
        }
        return state;
    }

    public synchronized void clearCache(Context context) {
        featureStates.clear();
    }
}
