// Stand-in for the Instabug SDK (not served here): display measurements.
package com.instabug.library.util;

import android.app.Activity;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getDisplayHeightInPx(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
