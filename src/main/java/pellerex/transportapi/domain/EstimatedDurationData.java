/*
 * Groups four Joda-Time durations: a headway and a transit duration, each with an upper-bound
 * figure. One upper bound is named a total and the other an extra, and nothing here combines them.
 * The fields are public and non-final, so any holder can change them after construction, and the
 * constructor does no null checks.
 */
package pellerex.transportapi.domain;

import java.io.Serializable;

import org.joda.time.Duration;

public final class EstimatedDurationData implements Serializable {
    public Duration headway;
    public Duration headwayUpperBoundTotal;
    public Duration transitDuration;
    public Duration transitUpperBoundExtra;

    public EstimatedDurationData(
            Duration headway,
            Duration headwayUpperBoundTotal,
            Duration transitDuration,
            Duration transitUpperBoundExtra) {
        this.headway = headway;
        this.headwayUpperBoundTotal = headwayUpperBoundTotal;
        this.transitDuration = transitDuration;
        this.transitUpperBoundExtra = transitUpperBoundExtra;
    }

    public Duration getHeadway() {
        return headway;
    }

    public Duration getHeadwayUpperBoundTotal() {
        return headwayUpperBoundTotal;
    }

    public Duration getTransitDuration() {
        return transitDuration;
    }

    public Duration getTransitUpperBoundExtra() {
        return transitUpperBoundExtra;
    }
}
