package feature.requests.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats a timeline date as the time since then ("5 minutes ago", "Yesterday", a date further
 * back).
 */
public class TimeFormatter {

    public static String format(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
