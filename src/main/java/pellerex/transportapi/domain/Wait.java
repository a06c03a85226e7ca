/*
 * Holds one waiting step of an itinerary: the expected wait, the stop to wait at and the line
 * being waited for. The three fields are set once in the constructor and only read back.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import org.joda.time.Duration;

public class Wait extends IntermediateItineraryStep {

    @NonNull
    public final Duration estimatedWaitingTime;

    @NonNull
    public final Stop waitAt;

    @NonNull
    public final Line waitingFor;

    public Wait(@NonNull Optional<Integer> legIndex, @NonNull Duration estimatedWaitingTime, @NonNull Stop waitAt, @NonNull Line waitingFor) {
        // The optional leg index goes to the parent step, so a wait does not have to belong to a
        // leg.
        super(legIndex);
        this.estimatedWaitingTime = estimatedWaitingTime;
        this.waitAt = waitAt;
        this.waitingFor = waitingFor;
    }

    @NonNull
    public Duration getEstimatedWaitingTime() {
        return this.estimatedWaitingTime;
    }

    @NonNull
    public Line getLineWaitingFor() {
        return this.waitingFor;
    }

    @NonNull
    public Stop getStopToWaitAt() {
        return this.waitAt;
    }
}
