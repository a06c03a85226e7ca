/*
 * Views one step of a trip as a pair: the step at a given index in the requested itinerary, and
 * the step at the same index in the followed itinerary when one exists, together with optional
 * navigation progress. getCurrent returns the requested step and getOptional the followed one, so
 * StateBase.getOrFallback prefers the followed step. From that pair it answers whether the step is
 * current or comes before the current one, wraps the step or its neighbouring legs in
 * TransitLegState or WalkingLegState, and reads the last observed waypoint and the remaining
 * distance when progress is on a leg.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.routethink.domain.NavigationState;
import pellerex.routethink.domain.OnLegNavigationState;
import pellerex.transportapi.domain.Distance;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.WalkingLeg;
import pellerex.transportapi.domain.Waypoint;

public final class ItineraryStepState<T extends ItineraryStep> extends StateBase<T> {
    public final Optional<ItineraryStepRef<T>> followedStep;
    public final ItineraryStepRef<T> step;
    public final Optional<NavigationState> navigationState;
    /**
     * Position shared by both refs, and compared with the current step's position in
     * isBeforeCurrent.
     */
    public final int index;

    /**
     * followedItinerary is the optional, followed side, so getOrFallback prefers its step.
     */
    public ItineraryStepState(@NonNull Optional<Itinerary> followedItinerary,
                              @NonNull Itinerary currentItinerary,
                              @NonNull Optional<NavigationState> navigationState,
                              int stepIndex) {
        // Both refs use stepIndex, so whenever a followed itinerary is present it must have a step
        // at that index.
        if (followedItinerary.isPresent()) {
            this.followedStep = Optional.of(new ItineraryStepRef<T>(followedItinerary.get(), stepIndex));
        } else {
            this.followedStep = Optional.absent();
        }
        this.step = new ItineraryStepRef<T>(currentItinerary, stepIndex);
        this.navigationState = navigationState;
        this.index = stepIndex;
    }

    private @NonNull Optional<Itinerary> extractItinerary(@NonNull Optional<ItineraryStepRef<T>> stepRef) {
        if (stepRef.isPresent()) {
            return Optional.of(stepRef.get().getItinerary());
        }

        return Optional.absent();
    }

    @NonNull
    @Override
    public Optional<T> getOptional() {
        if (followedStep.isPresent()) {
            return Optional.of(followedStep.get().getStep());
        }

        return Optional.absent();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Counted on the requested itinerary, not the followed one.
     */
    public int getStepCount() {
        return step.getItinerary().getSteps().size();
    }

    /**
     * Whether this is the current Step being navigated. Uses {@link #getOrFallback()} as
     * reference for comparison against {@link #getNavigationStateOptional()}.
     *
     * @return whether this is the current step.
     */
    public boolean isCurrent() {
        // Compares through getOrFallback, so when an itinerary is followed, the navigation state
        // must recognise the followed step.
        return navigationState.isPresent()
                && navigationState.get().isCurrentStep(getOrFallback());
    }

    public Optional<Boolean> isBeforeCurrent() {
        if (navigationState.isPresent()) {
            NavigationState journeyProgress = navigationState.get();

            // Being the current step counts as not before it, and this is checked before any index
            // lookup.
            if (journeyProgress.isCurrentStep(getOrFallback())) {
                return Optional.of(false);
            }

            Optional<ItineraryStep> maybeCurrentStep = journeyProgress.getCurrentStep();
            if (maybeCurrentStep.isPresent()) {
                // The current step's index is looked up in the followed itinerary when there is
                // one, matching how getOrFallback picks the step.
                ItineraryStepRef<T> requested = followedStep.isPresent()
                        ? followedStep.get()
                        : step;

                int currentIndex = requested.getItinerary().getSteps().indexOf(
                        maybeCurrentStep.get());

                // For example, index 1 with the current step at 3 gives true; index 3 would have
                // returned false above, and index 4 gives false.
                return Optional.of(index < currentIndex);
            }
        }

        // Absent when there is no navigation state, or when it has no current step.
        return Optional.absent();
    }

    public @NonNull Optional<TransitLegState> asTransitLegs() {
        // Decided by the requested step's type; the followed step at the same index is then also
        // cast to TransitLeg, so it must be one too.
        if (getCurrent() instanceof TransitLeg) {
            if (getOptional().isPresent()) {
                return Optional.of(new TransitLegState(
                        Optional.of((TransitLeg) getOptional().get()),
                        (TransitLeg) getCurrent()));
            }

            return Optional.of(new TransitLegState(
                    Optional.<TransitLeg>absent(),
                    (TransitLeg) getCurrent()));
        }

        return Optional.absent();
    }

    /**
     * Same shape as asTransitLegs, for walking legs.
     */
    public @NonNull Optional<WalkingLegState> asWalkingLegs() {
        if (getCurrent() instanceof WalkingLeg) {
            if (getOptional().isPresent()) {
                return Optional.of(new WalkingLegState(
                        Optional.of((WalkingLeg) getOptional().get()),
                        (WalkingLeg) getCurrent()));
            }

            return Optional.of(new WalkingLegState(
                    Optional.<WalkingLeg>absent(),
                    (WalkingLeg) getCurrent()));
        }

        return Optional.absent();
    }

    public Optional<WaypointState<Waypoint>> getLastObservedWaypoint() {
        // Needs on-leg progress and a followed step that is a leg, because the observation is made
        // on the followed leg.
        if (navigationState.isPresent()
                && followedStep.isPresent()
                && navigationState.get() instanceof OnLegNavigationState
                && followedStep.get().getStep() instanceof Leg) {
            Optional<Waypoint> maybeWaypoint = ((OnLegNavigationState) navigationState.get())
                    .getLastObservedWaypointOnLeg((Leg) followedStep.get().getStep());

            if (maybeWaypoint.isPresent()) {
                Waypoint previous = maybeWaypoint.get();
                // The observed waypoint's own index picks the matching waypoint of the requested
                // leg, so the requested leg needs a waypoint at that position.
                Waypoint current = (Waypoint) ((Leg) step.getStep()).getWaypoints().get(previous.getIndex());

                // The observed waypoint is the optional side and the requested leg's waypoint the
                // current side.
                return Optional.of(new WaypointState<Waypoint>(
                        Optional.of(previous),
                        current));
            }
        }

        return Optional.absent();
    }

    public Optional<NavigationState> getNavigationStateOptional() {
        return navigationState;
    }

    public @NonNull Optional<TransitLegState> transitLegPair() {
        // Takes the leg after this step in each itinerary; the followed side may be absent on its
        // own without changing the result.
        Optional<TransitLeg> followedLeg = nextLegFromOptional(TransitLeg.class, followedStep);

        Optional<TransitLeg> maybeTransitLeg = nextLegFromStep(TransitLeg.class, step);

        // Present only when the requested itinerary's next leg is a TransitLeg.
        if (maybeTransitLeg.isPresent()) {
            return Optional.of(new TransitLegState(followedLeg, maybeTransitLeg.get()));
        }

        return Optional.absent();
    }

    public @NonNull Optional<WalkingLegState> walkingLegPair() {
        Optional<WalkingLeg> followedLeg = nextLegFromOptional(WalkingLeg.class, followedStep);
        Optional<WalkingLeg> maybeWalkingLeg = nextLegFromStep(WalkingLeg.class, step);

        if (maybeWalkingLeg.isPresent()) {
            return Optional.of(new WalkingLegState(followedLeg, maybeWalkingLeg.get()));
        }

        return Optional.absent();
    }

    /**
     * Like transitLegPair, but for the leg before this step.
     */
    public @NonNull Optional<TransitLegState> previousTransitLegPair() {
        Optional<TransitLeg> followedLeg = previousLegFromOptional(TransitLeg.class, followedStep);

        Optional<TransitLeg> maybeTransitLeg = previousLegFromStep(TransitLeg.class, step);

        if (maybeTransitLeg.isPresent()) {
            return Optional.of(new TransitLegState(followedLeg, maybeTransitLeg.get()));
        }

        return Optional.absent();
    }

    public @NonNull Optional<WalkingLegState> previousWalkingLegPair() {
        Optional<WalkingLeg> followedLeg = previousLegFromOptional(WalkingLeg.class, followedStep);

        Optional<WalkingLeg> maybeWalkingLeg = previousLegFromStep(WalkingLeg.class, step);

        if (maybeWalkingLeg.isPresent()) {
            return Optional.of(new WalkingLegState(followedLeg, maybeWalkingLeg.get()));
        }

        return Optional.absent();
    }

    public Optional<Distance> getRemainingDistance() {
        // Same gate as getLastObservedWaypoint, although the distance itself comes from the
        // navigation state alone and not from this step's leg.
        if (navigationState.isPresent()
                && followedStep.isPresent()
                && navigationState.get() instanceof OnLegNavigationState
                && followedStep.get().getStep() instanceof Leg) {
            return ((OnLegNavigationState) navigationState.get()).getRemainingDistance();
        }

        return Optional.absent();
    }

    @NonNull
    @Override
    public T getCurrent() {
        return step.getStep();
    }

    @NonNull
    private <V extends Leg> Optional<V> nextLegFromOptional(@NonNull Class<V> type,
                                                            Optional<ItineraryStepRef<T>> previousStepRef) {
        if (previousStepRef.isPresent()) {
            return previousStepRef.get().nextLegOfType(type);
        }

        return Optional.absent();
    }

    @NonNull
    private <V extends Leg> Optional<V> previousLegFromOptional(@NonNull Class<V> type,
                                                                Optional<ItineraryStepRef<T>> previousStepRef) {
        if (previousStepRef.isPresent()) {
            return previousStepRef.get().previousLegOfType(type);
        }

        return Optional.absent();
    }

    @NonNull
    private <V extends Leg> Optional<V> nextLegFromStep(Class<V> type,
                                                        ItineraryStepRef<T> stepRef) {
        return stepRef.nextLegOfType(type);
    }

    @NonNull
    private <V extends Leg> Optional<V> previousLegFromStep(Class<V> type,
                                                            ItineraryStepRef<T> stepRef) {
        return stepRef.previousLegOfType(type);
    }
}
