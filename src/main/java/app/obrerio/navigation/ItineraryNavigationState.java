package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;

/**
 * Pairs an optional followed {@link Itinerary} and the requested {@link Itinerary} with the
 * optional {@link NavigationState}.
 */
public final class ItineraryNavigationState extends StateBase<Itinerary> {
    @NonNull
    public Optional<Itinerary> optionalItinerary;
    @NonNull
    public Itinerary itinerary;
    @NonNull
    public final Optional<NavigationState> navigationState;

    public ItineraryNavigationState(@NonNull Optional<Itinerary> optionalItinerary,
                                    @NonNull Itinerary itinerary,
                                    @NonNull Optional<NavigationState> journeyProgress) {
        this.optionalItinerary = optionalItinerary;
        this.itinerary = itinerary;
        this.navigationState = journeyProgress;
    }

    public Optional<Boolean> isCurrentStep(int index) {
        if (navigationState.isPresent()) {
            navigationState.get().getCurrentStep().isPresent();
        }

        return Optional.absent();
    }

    @NonNull
    @Override
    public Optional<Itinerary> getOptional() {
        return optionalItinerary;
    }

    /**
     * The index is located in the followed itinerary but is used on both itineraries. If the
     * current step is missing, indexOf gives -1, and building the step reference throws
     * IndexOutOfBoundsException.
     */
    @NonNull
    public Optional<ItineraryStepState<ItineraryStep>> currentStepState() {
        Optional<Integer> maybeCurrentStepIndex = currentStepIndex();

        if (maybeCurrentStepIndex.isPresent()) {
            return Optional.of(new ItineraryStepState<ItineraryStep>(
                    optionalItinerary,
                    itinerary,
                    navigationState,
                    maybeCurrentStepIndex.get()));
        }

        return Optional.absent();
    }

    /**
     * Get the index of the {@link NavigationState#getCurrentStep()} within the followed
     * {@link #optionalItinerary}, or within {@link #itinerary} should none be followed.
     *
     * @return the index of the current step, or {@link Optional#absent()} should there be no
     * navigation state or current step.
     */
    public @NonNull Optional<Integer> currentStepIndex() {
        if (navigationState.isPresent()) {
            NavigationState journeyProgress = navigationState.get();
            // The followed Itinerary if there is one, else the requested one.
            Itinerary itinerary = getOrFallback();

            Optional<ItineraryStep> maybeCurrentStep = journeyProgress.getCurrentStep();
            if (maybeCurrentStep.isPresent()) {
                // indexOf relies on equals and returns -1 when the current step is not in this
                // itinerary.
                return Optional.of(itinerary.getSteps().indexOf(maybeCurrentStep.get()));
            }
        }

        return Optional.absent();
    }

    public @NonNull Optional<NavigationState> getNavigationState() {
        return navigationState;
    }

    @NonNull
    @Override
    public Itinerary getCurrent() {
        return itinerary;
    }

    /**
     * Only yields a value when there is both navigation state and a followed itinerary. The index
     * is taken from the followed itinerary, and the type is checked against the navigation state's
     * current step.
     */
    @NonNull
    public <V extends ItineraryStep> Optional<ItineraryStepState<V>> findStepOfType(Class<V> type) {
        if (navigationState.isPresent() && optionalItinerary.isPresent()) {
            Optional<ItineraryStep> currentStep = navigationState.get().getCurrentStep();

            if (currentStep.isPresent() && type.isInstance(currentStep.get())) {
                return Optional.of(new ItineraryStepState<V>(this.optionalItinerary,
                        this.itinerary,
                        navigationState,
                        this.optionalItinerary.get().getSteps().indexOf(currentStep.get())));
            }
        }

        return Optional.absent();
    }

    /**
     * The type is checked against the requested itinerary only. The index must be within its
     * steps, or get throws.
     */
    @NonNull
    public <V extends ItineraryStep> Optional<ItineraryStepState<V>> stepOfType(Class<V> type,
                                                                                int index) {
        if (type.isInstance(this.itinerary.getSteps().get(index))) {
            return Optional.of(new ItineraryStepState<V>(this.optionalItinerary,
                    this.itinerary,
                    navigationState, index));
        }

        return Optional.absent();
    }

    /**
     * stepOfType for callers that hold the step state untyped.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @NonNull
    public Optional<ItineraryStepState> findStep(Class<? extends ItineraryStep> type, int index) {
        return (Optional) stepOfType(type, index);
    }

    /**
     * The requested itinerary, whose steps the step cards index.
     */
    @NonNull
    public Itinerary getScheduled() {
        return getCurrent();
    }

    /**
     * The followed itinerary, with live times, when there is one, else the requested one.
     */
    @NonNull
    public Itinerary getLiveOrScheduled() {
        return getOrFallback();
    }

    @NonNull
    public Optional<Integer> tryGetCurrentItineraryStepPosition() {
        return currentStepIndex();
    }
}
