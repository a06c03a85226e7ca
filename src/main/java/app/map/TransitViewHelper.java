package app.map;

import android.content.res.Resources;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.TimeWithLivenessView;

import java.text.DecimalFormat;

import org.joda.time.Instant;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.RerouteAdvisory;

/**
 * Contains common helper functions for transit view renderers.
 *
 */

public final class TransitViewHelper
{
    /**
     * Shows the correct stop time.
     *
     * @param timeView The TimeWithLivenessView in question.
     * @param scheduled The scheduled time.
     * @param predicted The predicted time.
     * @param shortText The short text to display.
     * @param isLive A flag that indicates whether the vehicle/service is live or not.
     * @param canceled A flag that indicates whether the vehicle has been canceled, or not.
     */
    public static void showTiming(@NonNull TimeWithLivenessView timeView, @NonNull Instant scheduled, @NonNull Instant predicted, @NonNull CharSequence shortText, boolean isLive, boolean canceled)
    {
        String text = TimeFormatter.formatTime(timeView.getContext(), scheduled.toDate());

        // The interval runs from scheduled to predicted, so "start after" means the predicted time
        // is earlier than the scheduled one.
        TimeInterval interval = new TimeInterval(scheduled, predicted);
        if (isLive) {
            // Equal times and cancellation win over any offset between the two times.
            if (interval.isSameInstant() || canceled) {
                timeView.setLiveText(text, shortText, 4);
            } else {
                if (interval.isStartAfter()) {
                    // An offset under 5 minutes gets state 3, the same as an offset under 2
                    // minutes in the other direction.
                    if (interval.isLaterBeyondLong()) {
                        timeView.setLiveText(text, shortText, 0);
                    } else {
                        timeView.setLiveText(text, shortText, 3);
                    }
                } else if (interval.isStartBefore()) {
                    if (interval.isEarlierBeyondShort()) {
                        timeView.setLiveText(text, shortText, 1);
                    } else {
                        timeView.setLiveText(text, shortText, 3);
                    }
                }
            }
        } else {
            // Non-live services always get state 2, whatever the times or the cancel flag.
            timeView.setLiveText(text, shortText, 2);
        }
    }

    /**
     * Shows the correct message status.
     *
     * @param timeView The TimeWithLivenessView in question.
     * @param message The message to display.
     * @param shortText The short text to display.
     * @param cancelled A flag that indicates whether the vehicle has been canceled, or not.
     */
    public static void showMessage(@NonNull TimeWithLivenessView timeView, @NonNull String message, @NonNull CharSequence shortText, boolean cancelled)
    {
        // Uses the same codes as showTiming: 4 when cancelled, 2 otherwise.
        timeView.setLiveText(message, shortText, cancelled ? 4 : 2);
    }

    /**
     * Shows the correct stop time.
     *
     * @param timeView The TimeWithLivenessView in question.
     * @param scheduled The scheduled time.
     * @param predicted The predicted time.
     * @param shortText The short text to display.
     * @param isLive A flag that indicates whether the vehicle/service is live or not.
     * @param isCanceled A flag that indicates whether the vehicle has been canceled, or not.
     * @param noRealtime A flag that indicates whether the vehicle has no realtime data, or not.
     */
    public static void showTimingWithFlag(@NonNull TimeWithLivenessView timeView, @NonNull Instant scheduled, @NonNull Instant predicted,
                                          @NonNull CharSequence shortText, boolean isLive, boolean isCanceled, boolean noRealtime)
    {
        String text = TimeFormatter.formatTime(timeView.getContext(), scheduled.toDate());

        TimeInterval interval = new TimeInterval(scheduled, predicted);

        // noRealtime forces state 2 even when isLive is true. Otherwise the logic matches
        // showTiming.
        if (isLive && !noRealtime) {
            if (interval.isSameInstant() || isCanceled) {
                timeView.setLiveText(text, shortText, 4);
            } else {
                if (interval.isStartAfter()) {
                    if (interval.isLaterBeyondLong()) {
                        timeView.setLiveText(text, shortText, 0);
                    } else {
                        timeView.setLiveText(text, shortText, 3);
                    }
                } else if (interval.isStartBefore()) {
                    if (interval.isEarlierBeyondShort()) {
                        timeView.setLiveText(text, shortText, 1);
                    } else {
                        timeView.setLiveText(text, shortText, 3);
                    }
                }
            }
        } else {
            timeView.setLiveText(text, shortText, 2);
        }
    }

    /**
     * Shows the correct stop state.
     *
     * @param timeView The TimeWithLivenessView in question.
     * @param scheduled The scheduled time.
     * @param shortText The short text to display.
     * @param canceled A flag that indicates whether the vehicle has been canceled, or not.
     */
    public static void showTextState(@NonNull TimeWithLivenessView timeView, @NonNull String scheduled, @NonNull CharSequence shortText, boolean canceled)
    {
        timeView.setLiveText(scheduled, shortText, canceled ? 4 : 2);
    }

    /**
     * Formats the duration.
     *
     * @param resources The Resources to use.
     * @param durationSeconds The duration to format, in seconds.
     * @return A string representing the formatted duration.
     */
    public static String formatDuration(@NonNull Resources resources, long durationSeconds)
    {
        // Example: 3,725 s becomes 3,725,000 ms, which is 1 hour and 2 minutes. The leftover 5
        // seconds are dropped.
        long durationMs = durationSeconds * 1000;
        if (durationMs >= DateUtils.HOUR_IN_MILLIS) {
            long hours = durationMs / DateUtils.HOUR_IN_MILLIS;
            long mins = (durationMs % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;

            return resources.getString(R.string.obreRio_stepItemView_hoursAndMinutesShort, hours, mins);

        } else if (durationMs >= DateUtils.MINUTE_IN_MILLIS) {
            long mins = durationMs / DateUtils.MINUTE_IN_MILLIS;

            return resources.getString(R.string.obreRio_stepItemView_minutesShort, mins);

        } else {
            // Anything under a minute, including zero and negative durations, is shown as 1
            // minute.
            return resources.getString(R.string.obreRio_stepItemView_minutesShort, 1);
        }
    }

    /**
     * Formats the distance.
     *
     * @param resources The Resources to use.
     * @param distanceMetres The distance to format, in metres.
     * @return A string representing the formatted distance.
     */
    public static String formatDistance(@NonNull Resources resources, int distanceMetres)
    {
        // Negative distances are clamped to zero.
        int dist = distanceMetres < 0 ? 0 : distanceMetres;
        // Example: 1,540 m formats as "1.5" and 2,000 m as "2". The "#.#" pattern drops a trailing
        // zero, and the decimal separator follows the default locale.
        if (dist >= 1000) {
            DecimalFormat df = new DecimalFormat("#.#");

            // Divide by 1000 (and assume decimal format to handle diff locales)
            return resources.getString(R.string.obreRio_stepItemView_distanceKilometresShort, df.format((double) dist / 1000.0));
        } else {
            // Metres.
            return resources.getString(R.string.obreRio_stepItemView_distanceMetresShort, String.valueOf(dist));
        }
    }

    /**
     * Determines whether the given advisory indicates an unmatched reroute reason.
     *
     * @param advisory The advisory to check.
     * @return Whether the advisory has an unmatched reroute reason.
     */
    public static boolean isUnmatchedReroute(@NonNull Optional<Advisory> advisory)
    {
        if (advisory.isPresent() && advisory.get() instanceof RerouteAdvisory) {
            RerouteAdvisory advice = (RerouteAdvisory) advisory.get();
            // Only OffRoute and UnableToMatchTrip count as unmatched. Any other reason, and an
            // absent or non-reroute advisory, yields false.
            switch (advice.getReason()) {
                case None:
                case TimeWarning:
                case TimeDefiniteWarning:
                case ServiceAlert:
                case TimeConstraint:
                case TimeDefiniteConstraint:
                case Other:
                    return false;
                case OffRoute:
                case UnableToMatchTrip:
                    return true;
            }
        }

        return false;
    }

}
