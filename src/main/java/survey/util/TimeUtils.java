/*
 * Counts whole days elapsed since a millisecond timestamp, dropping partial days; 36 hours gives
 * 1.
 */
package survey.util;

public class TimeUtils {

    public static int daysSince(long time) {
        long today = System.currentTimeMillis();
        long diff = today - time;

        return (int) (diff / ( 1000 * 60 * 60 * 24 ));
    }
}
