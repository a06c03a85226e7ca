package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.IntermediateItineraryStep;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Waypoint;

/**
 * Represents navigation and location info about a user.
 */
public abstract class NavigationState implements Serializable {
    /**
     * Represents a navigation state where user is on a specific leg of an itinerary.
     */
    @NonNull
    public static OnLegNavigationState onLeg(@NonNull Leg leg) {
        // Neither a waypoint nor a remaining distance is known, so both are absent.
        return new OnLegNavigationState(leg, Optional.<Waypoint>absent(), Optional.<Distance>absent());
    }

    /**
     * Represents a navigation state where user is on a specific leg of an itinerary, optionally with the
     * most recently observed waypoint on that leg and the distance remaining.
     */
    @NonNull
    public static OnLegNavigationState onLeg(
            @NonNull Leg leg,
            @NonNull Optional<Waypoint> mostRecentlyObservedWaypointOnLeg,
            @NonNull Distance distanceRemainingOnLeg) {
        // The distance is always present in states built here.
        return new OnLegNavigationState(leg, mostRecentlyObservedWaypointOnLeg, Optional.of(distanceRemainingOnLeg));
    }

    /**
     * Represents a navigation state where the user is at an intermediate step of an itinerary.
     */
    @NonNull
    public static InIntermediateStepNavigationState onIntermediateStep(@NonNull IntermediateItineraryStep step) {
        return new InIntermediateStepNavigationState(step);
    }

    /**
     * Represents a navigation state where user has completed all the legs and stops of a given
     * itinerary.
     */
    public static final CompletedItineraryNavigationState complete =
            new CompletedItineraryNavigationState();

    /**
     * Represents a navigation state where a user is not concretely following some leg of an itinerary
     * but really just somewhere that this itinerary simply does not cover.
     */
    @NonNull
    public static OffRouteNavigationState offRoute(@NonNull Optional<Leg> currentLeg) {
        // With no observed waypoint, getLastObservedWaypointOnLeg falls back to the first waypoint
        // of the current leg.
        return new OffRouteNavigationState(currentLeg, Optional.absent());
    }

    /**
     * Represents a navigation state where a user is not concretely following some leg of an itinerary
     * but really at somewhere that this itinerary simply does not cover.
     */
    @NonNull
    public static OffRouteNavigationState offRoute(
            @NonNull Optional<Leg> currentLeg,
            Optional<Waypoint> mostRecentlyObservedWaypointOnLeg) {
        // When present, the waypoint must be one of the current leg's waypoints, because it is
        // looked up within that leg.
        return new OffRouteNavigationState(currentLeg, mostRecentlyObservedWaypointOnLeg);
    }

    /**
     * Shared navigation state where nothing is known about the user's current step.
     */
    public static final NavigationState unknown = new UnknownNavigationState();

    @NonNull
    public final Optional<ItineraryStep> currentStep;

    /**
     * Constructs a {@link NavigationState} with an optional current itinerary step.
     */
    public NavigationState(@NonNull Optional<ItineraryStep> currentStep) {
        // The completed state passes absent, so getCurrentStep alone cannot tell it apart from
        // other states that have no step.
        this.currentStep = currentStep;
    }

    /**
     * Fetches the itinerary step the user is currently on, if known.
     */
    @NonNull
    public Optional<ItineraryStep> getCurrentStep() {
        return this.currentStep;
    }

    /**
     * Determines if some step is the current step of a user's navigation state.
     */
    public boolean isCurrentStep(@NonNull final ItineraryStep step) {
        // False when no step is known; otherwise the stored step's equals decides.
        return this.getCurrentStep().transform(s -> s.equals(step)).or(false);
    }

    /**
     * Fetches the last waypoint on the given leg that the user is known to have passed, if any.
     */
    @NonNull
    public abstract <TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint>
    Optional<TWaypoint> getLastObservedWaypointOnLeg(@NonNull TLeg leg);
}
