/*
 * Compares a start and an end instant and tells how far apart they are, using a two-minute
 * threshold when start is earlier and a five-minute threshold when start is later. Both thresholds
 * are built per instance from the constants and exposed through getters.
 */
package app.map;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import org.joda.time.Duration;
import org.joda.time.Instant;
import org.joda.time.Seconds;

/**
 * Represents the time interval between two instants.
 */

public final class TimeInterval
{
    private static final int SHORT_THRESHOLD_SECONDS = 2 * 60;

    private static final int LONG_THRESHOLD_SECONDS = 5 * 60;

    private final Duration shortThreshold;

    private final Duration longThreshold;

    @NonNull
    private Instant start;

    @NonNull
    private Instant end;

    public TimeInterval(@NonNull Instant start, @NonNull Instant end)
    {
        Preconditions.checkNotNull(start);
        Preconditions.checkNotNull(end);

        this.start = start;
        this.end = end;

        this.shortThreshold = Duration.standardSeconds(SHORT_THRESHOLD_SECONDS);
        this.longThreshold = Duration.standardSeconds(LONG_THRESHOLD_SECONDS);
    }

    @NonNull
    public Duration getShortThreshold()
    {
        return shortThreshold;
    }

    @NonNull
    public Duration getLongThreshold()
    {
        return longThreshold;
    }

    public boolean isStartBefore()
    {
        return start.isBefore(end);
    }

    public boolean isStartAfter()
    {
        return start.isAfter(end);
    }

    public boolean isSameInstant()
    {
        return start.equals(end);
    }

    public boolean isEarlierBeyondShort()
    {
        // Example: start 10:00:00, end 10:02:00 gives 120 seconds, equal to the threshold, so
        // true; 119 seconds gives false. secondsBetween counts whole seconds only.
        return isStartBefore() && (Math.abs(Seconds.secondsBetween(start, end).getSeconds()) >= shortThreshold.getStandardSeconds());
    }

    public boolean isLaterBeyondLong()
    {
        // secondsBetween is negative when start is later, hence the absolute value: start
        // 10:05:00, end 10:00:00 gives -300, and 300 ≥ 300 is true.
        return isStartAfter() && (Math.abs(Seconds.secondsBetween(start, end).getSeconds()) >= longThreshold.getStandardSeconds());
    }
}
