// Stand-in for the Instabug SDK (not served here): its log, written to Android's log under the
// caller's class name (or the tag given as a string).
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {
    private InstabugSDKLogger() {
    }

    private static String tag(Object caller) {
        if (caller instanceof String) {
            return (String) caller;
        }
        if (caller instanceof Class) {
            return ((Class<?>) caller).getSimpleName();
        }
        return caller == null ? "Instabug" : caller.getClass().getSimpleName();
    }

    public static void d(Object caller, String message) {
        Log.d(tag(caller), message);
    }

    public static void i(Object caller, String message) {
        Log.i(tag(caller), message);
    }

    public static void v(Object caller, String message) {
        Log.v(tag(caller), message);
    }

    public static void w(Object caller, String message) {
        Log.w(tag(caller), message);
    }

    public static void e(Object caller, String message) {
        Log.e(tag(caller), message);
    }

    public static void e(Object caller, String message, Throwable error) {
        Log.e(tag(caller), message, error);
    }
}
