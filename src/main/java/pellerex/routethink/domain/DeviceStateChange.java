package pellerex.routethink.domain;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.IntermediateItineraryStep;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.WalkingLeg;

/**
 * Represents a device state change to be interpreted to alter relative navigation state.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DeviceStateChange implements AffectsNavigationState {
    /**
     *  State of the device.
     */
    public enum State {
        /**
         * State is undefined.
         */
        Undefined("Undefined"),
        /**
         * User is walking from one point to the next.
         */
        Walking("Walking"),
        /**
         * User is waiting at a stop for their next leg.
         */
        WaitingAtStop("WaitingAtStop"),
        /**
         * User is on a transit vehicle moving from one stop to the next.
         */
        InTransit("InTransit"),
        /**
         * User has arrived.
         */
        Arrived("Arrived"),
        /**
         * User has reached the end of their trip's itinerary.
         */
        Done("Done"),
        /**
         * User is not following the assigned itinerary.
         */
        OffRoute("OffRoute");

        @NonNull
        public final String value;

        /**
         * Parses a {@link State} from its string value, ignoring case.
         */
        @NonNull
        public static Optional<State> fromString(@NonNull final String val) {
            // Matching ignores case, so "INTRANSIT" and "InTransit" both parse. Any other text
            // yields absent rather than throwing.
            switch (val.toLowerCase(Locale.ROOT)) {
                case "undefined":
                    return Optional.of(State.Undefined);
                case "walking":
                    return Optional.of(State.Walking);
                case "waitingatstop":
                    return Optional.of(State.WaitingAtStop);
                case "intransit":
                    return Optional.of(State.InTransit);
                case "arrived":
                    return Optional.of(State.Arrived);
                case "done":
                    return Optional.of(State.Done);
                case "offroute":
                    return Optional.of(State.OffRoute);
                default:
                    return Optional.absent();
            }
        }

        @NonNull
        public String getValue() {
            return this.value;
        }

        @NonNull
        @Override
        public String toString() {
            return this.value;
        }

        State(@NonNull String value) {
            this.value = value;
        }
    }

    /**
     * Occurs in {@link State} state.
     */
    @NonNull
    public final State state;

    /**
     * At this index of itinerary {@link DeviceStateChange} occurs.
     */
    @NonNull
    public final Optional<Integer> legIndex;

    /**
     * Constructs a {@link DeviceStateChange} instance occurring at some {@link State} optionally at some {@code legIndex}.
     */
    public DeviceStateChange(@NonNull State state, @NonNull Optional<Integer> legIndex) {
        this.state = state;
        this.legIndex = legIndex;
    }

    @NonNull
    @Override
    public NavigationState updateNavigationState(
            @NonNull NavigationState currentState,
            @NonNull Itinerary updatedItinerary) {
        // A completed itinerary is never left again.
        if (currentState instanceof CompletedItineraryNavigationState) {
            // This is checked before the leg lookup, so any later report on a finished trip is
            // ignored, including OffRoute.
            return currentState;
        }

        // Resolve the leg at the reported index, if any.
        final Optional<Leg> indexedLeg = this.legIndex.isPresent()
                ? FunctionalExtensions.tryGet(updatedItinerary.getLegs(), this.legIndex.get())
                : Optional.absent();

        // Every branch below assigns this. The final comparison then decides whether the caller
        // gets a new instance or the current one.
        NavigationState updatedState;

        switch (this.state) {
            case Undefined:
                updatedState = NavigationState.unknown;
                // Guards that the shared unknown state carries no current step.
                Preconditions.checkState(!updatedState.getCurrentStep().isPresent());
                break;
            case OffRoute:
                updatedState = NavigationState.offRoute(indexedLeg);
                break;
            case Walking:
                // Only move onto the indexed leg if it differs from the current step.
                if (!indexedLeg.isPresent() || indexedLeg.equals(currentState.getCurrentStep()))
                    updatedState = currentState;
                else {
                    // Reached only when the index resolved to a leg other than the current step.
                    final OnLegNavigationState onLegState = NavigationState.onLeg(indexedLeg.get());
                    updatedState = onLegState;
                    // The check runs after the leg is chosen, so a Walking report that indexes a
                    // non-walking leg throws IllegalStateException instead of returning a state.
                    Preconditions.checkState(onLegState.getCurrentLeg() instanceof WalkingLeg);
                }
                break;
            case InTransit:
                if (!indexedLeg.isPresent() || indexedLeg.equals(currentState.getCurrentStep()))
                    updatedState = currentState;
                else {
                    final OnLegNavigationState onLegState = NavigationState.onLeg(indexedLeg.get());
                    updatedState = onLegState;
                    // Likewise, an InTransit report must index a transit leg.
                    Preconditions.checkState(onLegState.getCurrentLeg() instanceof TransitLeg);
                }
                break;
            case WaitingAtStop:
            case Arrived:
                // Move onto the intermediate step following the indexed leg, if there is one.
                if (!indexedLeg.isPresent()) {
                    // Without a leg index there is no step to advance from.
                    updatedState = currentState;
                } else {
                    // Fetch next step from itinerary.
                    final Optional<ItineraryStep> nextStep = indexedLeg.get().getNextStep(updatedItinerary);

                    if (!nextStep.isPresent() || !(nextStep.get() instanceof IntermediateItineraryStep))
                        updatedState = currentState;
                    else {
                        updatedState = NavigationState.onIntermediateStep((IntermediateItineraryStep) nextStep.get());
                        // Confirms that onIntermediateStep exposes the step as the current step.
                        Preconditions.checkState(updatedState.getCurrentStep().isPresent());
                        Preconditions.checkState(
                                updatedState.getCurrentStep().get() instanceof IntermediateItineraryStep);
                    }
                }
                break;
            case Done:
                // The shared complete instance. The early return at the top then keeps it for
                // every later report.
                updatedState = NavigationState.complete;
                break;
            // Every State constant is handled above, so this runs only if a constant is added
            // without its own case.
            default:
                // No update needed, this is nominal.
                updatedState = currentState;
                break;
        }

        // A different state has been resolved.
        if (updatedState != currentState && (!currentState.equals(updatedState)))
            return updatedState;

        // `NavigationState` classes can reliably be compared with equals, so the current state is kept
        // when nothing different was resolved.
        return currentState;
    }
}
