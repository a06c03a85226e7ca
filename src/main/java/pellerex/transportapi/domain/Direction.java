/*
 * Holds one walking instruction as an optional text and an optional distance. Either part may be
 * absent, and both are fixed at construction.
 */
package pellerex.transportapi.domain;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * A walking instruction
 */
public final class Direction implements Serializable {

    public final Optional<Distance> distance;

    public final Optional<String> instruction;

    public Direction(Optional<String> instruction, Optional<Distance> distance) {
        this.instruction = instruction;
        this.distance = distance;
    }

    public Optional<Distance> getDistance() { return distance; }

    public Optional<String> getInstruction() {
        return instruction;
    }
}
