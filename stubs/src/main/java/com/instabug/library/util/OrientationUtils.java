// Stand-in for the Instabug SDK (not served here): screen orientation.
package com.instabug.library.util;

import android.app.Activity;
import android.content.res.Configuration;

public final class OrientationUtils {
    private OrientationUtils() {
    }

    public static boolean isInLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
