package app.util;

/**
 * The clock sessions and syncs are timed by.
 */
public final class SessionHelper {
    private SessionHelper() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
