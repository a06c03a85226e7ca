// Stand-in for the Instabug SDK (not served here): device facts its screens size themselves by.
package com.instabug.library.internal.device;

import android.content.Context;

public final class InstabugDeviceProperties {
    private InstabugDeviceProperties() {
    }

    /** A tablet's smallest side is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
