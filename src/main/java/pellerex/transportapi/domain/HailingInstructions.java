package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Details on how to be picked up by public transport
 */
public final class HailingInstructions implements Serializable {
    /**
     * Exposed as an approximate point, because the actual pickup depends on where the vehicle is
     * waved down.
     */
    @NonNull public final Point hailingPoint;

    public HailingInstructions(@NonNull Point hailingPoint) {
        this.hailingPoint = hailingPoint;
    }

    /** Where to stand in order to be picked up */
    @NonNull
    public Point getApproximateHailingPoint() {
        return hailingPoint;
    }
}
