// Stand-in for the Instabug SDK (not served here): checking and asking for a runtime permission.
package com.instabug.library.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionsUtils {
    private PermissionsUtils() {
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission unless it is granted already, in which case whenGranted runs (when
     * given). whenAsking runs (when given) just before the system asks.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode,
                                         Runnable whenGranted, Runnable whenAsking) {
        if (isPermissionGranted(activity, permission)) {
            if (whenGranted != null) {
                whenGranted.run();
            }
            return;
        }
        if (whenAsking != null) {
            whenAsking.run();
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
