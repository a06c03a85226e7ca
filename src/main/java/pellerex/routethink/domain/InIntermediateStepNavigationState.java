package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Objects;

import pellerex.transportapi.domain.IntermediateItineraryStep;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents navigation and location info about a user that is within a known intermediate step of trip
 * itinerary.
 */
public final class InIntermediateStepNavigationState extends NavigationState {
    /**
     * Represents intermediate step that user is visiting.
     */
    @NonNull
    public final IntermediateItineraryStep intermediateItineraryStep;

    public InIntermediateStepNavigationState(@NonNull final IntermediateItineraryStep intermediateItineraryStep) {
        // The cast widens the type to ItineraryStep because Optional is invariant in its type.
        super(Optional.of((ItineraryStep)intermediateItineraryStep));
        this.intermediateItineraryStep = intermediateItineraryStep;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // The exact class check keeps equals symmetric. hashCode hashes the same step.
        if (obj == null || InIntermediateStepNavigationState.class != obj.getClass()) return false;
        final InIntermediateStepNavigationState other = (InIntermediateStepNavigationState) obj;
        return Objects.equals(this.intermediateItineraryStep, other.intermediateItineraryStep);
    }

    @NonNull
    public IntermediateItineraryStep getIntermediateItineraryStep() {
        return this.intermediateItineraryStep;
    }

    @NonNull
    @Override
    public <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
    Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull final TLeg leg) {
        final int comparedToLeg = this.intermediateItineraryStep.compareTo(leg);

        // An intermediate step sits between legs, so it never compares equal to a leg. A zero
        // result throws IllegalStateException.
        Preconditions.checkState(comparedToLeg != 0, "Other leg should never be equal to the current step as the current step is an intermediate itinerary step");

        // This leg occurs at some point before this `IntermediateItineraryStep`
        if (comparedToLeg > 0) {
            return Optional.of(leg.getLastWaypoint());
        }

        // The leg directly following this step has only had its first waypoint observed
        if (leg.getLegIndex() == this.intermediateItineraryStep.getPreviousLegIndex().or(-1) + 1)
            return Optional.of(leg.getFirstWaypoint());

        // With no previous leg, -1 + 1 selects leg 0. After leg 2, leg 3 has its first waypoint
        // observed. Any leg further on reaches this point with nothing observed.
        return Optional.absent();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.intermediateItineraryStep);
    }
}
