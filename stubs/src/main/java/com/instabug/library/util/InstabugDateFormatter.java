// Stand-in for the Instabug SDK (not served here): its clock.
package com.instabug.library.util;

public final class InstabugDateFormatter {
    private InstabugDateFormatter() {
    }

    /** Milliseconds since the epoch (which is UTC). */
    public static long getCurrentUTCTimeStampInMiliSeconds() {
        return System.currentTimeMillis();
    }
}
