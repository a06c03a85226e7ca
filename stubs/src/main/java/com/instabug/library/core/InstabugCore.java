// Stand-in for the Instabug SDK (not served here): which SDK features this app may use. A feature
// is available once the SDK has been built, except paid ones: white labelling (hiding the
// "powered by" branding) is not bought, so it is never available.
package com.instabug.library.core;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;

public final class InstabugCore {
    private InstabugCore() {
    }

    public static boolean isFeatureAvailable(Feature feature) {
        return feature != Feature.WHITE_LABELING && Instabug.isBuilt();
    }

    /** Experimental features follow the same rule. */
    public static boolean isExperimentalFeatureAvailable(Feature feature) {
        return isFeatureAvailable(feature);
    }

    public static Feature.State getFeatureState(Feature feature) {
        return isFeatureAvailable(feature) ? Feature.State.ENABLED : Feature.State.DISABLED;
    }

    public static String getIdentifiedUsername() {
        return Instabug.getUserName();
    }
}
