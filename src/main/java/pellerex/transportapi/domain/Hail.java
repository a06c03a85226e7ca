/*
 * Represents an intermediate itinerary step where the traveller waves down a vehicle, recording
 * where to hail, which line to board and the estimated wait. Its position comes from the inherited
 * previous-leg index. Equality, hashing and ordering depend only on that index and class, not on
 * the hailing data.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import org.joda.time.Duration;

public class Hail extends IntermediateItineraryStep {
    @NonNull public final Duration estimatedWaitingTime;
    @NonNull public final HailingInstructions hailingInstructions;
    @NonNull public final Line line;

    public Hail(@NonNull Optional<Integer> previousLegIndex,
                @NonNull HailingInstructions hailingInstructions,
                @NonNull Line line,
                @NonNull Duration estimatedWaitingTime)
    {
        super(previousLegIndex);
        this.hailingInstructions = hailingInstructions;
        this.line = line;
        this.estimatedWaitingTime = estimatedWaitingTime;
    }

    /** Estimated time until the vehicle arrives */
    @NonNull
    public Duration getEstimatedWaitingTime() {
        return estimatedWaitingTime;
    }

    /** Instructions on where and how to hail the vehicle */
    @NonNull
    public HailingInstructions getHailingInstructions() {
        return hailingInstructions;
    }

    /**
     * Returns the line field under a name that marks it as the line being boarded.
     */
    @NonNull
    public Line getLineToTransferTo() {
        return line;
    }
}
