/*
 * Represents one route option within a journey: its legs, departure and arrival times, and a flat
 * list of steps. In that list each leg is preceded by an inferred hail, wait or transfer step,
 * computed from the gap before the leg. getSteps builds the list once, under stepsLock, by folding
 * addSteps over the legs, and caches it in the transient steps field. Leg neighbour lookups read
 * getLegs() at legIndex ± 1, so each leg's index must equal its position in the list. setLegs
 * recomputes arrival time and duration from the last leg, and equality uses only id and journeyId.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.Duration;
import org.joda.time.Instant;
import org.joda.time.Seconds;

import pellerex.transportapi.FunctionalExtensions;

/**
 * An itinerary represents an option for going from A to B
 *
 * The leg provides the data needed to render a leg, all knowledge of
 * intermediate steps such as waiting on a platform, are inferred
 * from the gaps between legs.
 * In order to be able to render these, they're exposed as "steps"
 */
public final class Itinerary implements CopyOnWrite<Itinerary> {

    @NonNull public final ItineraryId id;
    @NonNull public final String href;
    @NonNull public final Instant departureTime;
    /**
     * Not final, because setLegs rewrites it together with duration and legs.
     */
    @NonNull public Instant arrivalTime;
    @NonNull public Duration duration;
    @NonNull public final Optional<Distance> distance;
    @NonNull public final JourneyId journeyId;
    @NonNull public ImmutableList<Leg> legs;
    /**
     * Each instance gets its own StepLock, which getSteps synchronizes on.
     */
    @NonNull public final Object stepsLock;
    /**
     * Transient, so it is not serialized; getSteps treats null the same as absent and rebuilds the
     * list.
     */
    @NonNull public transient Optional<ImmutableList<ItineraryStep>> steps;

    public Itinerary(@NonNull final JourneyId journeyId,
                     @NonNull final ItineraryId id,
                     @NonNull final String href,
                     @NonNull final Instant departureTime,
                     @NonNull final Instant arrivalTime,
                     @NonNull final Duration duration,
                     @NonNull final Optional<Distance> distance,
                     @NonNull final ImmutableList<Leg> legs) {
        this.id = id;
        this.href = href;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.duration = duration;
        this.distance = distance;
        this.journeyId = journeyId;
        this.legs = legs;
        // Starts absent so that the first getSteps call builds the list.
        this.steps = Optional.absent();
        this.stepsLock = new StepLock();
    }

    /**
     * Gives [intermediate step, leg] when createPreviousStep yields a step, otherwise just [leg].
     * For example, a first transit leg starting at a stop gives [Wait, leg].
     */
    @NonNull private ImmutableList<ItineraryStep> addSteps(@NonNull final Leg leg) {
        final Optional<IntermediateItineraryStep> rawIntermediateStep =
                this.createPreviousStep(leg);

        return rawIntermediateStep
                .transform(Itinerary::intermediateStepAsItineraryStep)
                .transform(itinStep -> ImmutableList.of(itinStep, Itinerary.legAsItineraryStep(leg)))
                .or(ImmutableList.of(legAsItineraryStep(leg)));
    }

    /**
     * Only walking and transit legs are accepted; anything else throws IllegalArgumentException.
     * Durations come from Joda Seconds, so sub-second parts are dropped.
     */
    public Optional<IntermediateItineraryStep> createPreviousStep(@NonNull final Leg<?,?> leg) {
        Preconditions.checkArgument(leg instanceof WalkingLeg || leg instanceof TransitLeg);

        final Optional<Leg> previousLeg =
                leg.getPreviousLeg(this);

        // This is the first stop on the line
        final Waypoint waypoint =
                leg.getWaypoints().get(0);

        // Absent for the first leg, since there is no leg before it.
        final Optional<Integer> previousLegIndex =
                previousLeg.transform(Leg::getLegIndex);

        // A walking leg never gets a preceding step, even when it follows a transit leg.
        if (leg instanceof WalkingLeg) {
            return Optional.absent();

        } else if (waypoint instanceof HailingWaypoint) {
            // Measured from the itinerary's departure, not from any previous leg. For example,
            // departure 08:00:00 and a hailing waypoint at 08:05:00 give 300 s.
            final Duration duration =
                    Seconds
                            .secondsBetween(departureTime, waypoint.getDepartureTime())
                            .toStandardDuration();

            // The cast to TransitLeg holds here because walking legs have already returned.
            return Optional.of(new Hail(
                    previousLegIndex,
                    ((HailingWaypoint) waypoint).getHailingInstructions(),
                    ((TransitLeg)leg).getLine(),
                    duration
            ));

        } else if (!previousLeg.isPresent()) {
            // If we're the first leg to be added to this itinerary, and we're not a walking or a
            // hailing waypoint, just infer that we're starting off on a transit leg
            Preconditions.checkState(waypoint instanceof StopWaypoint);

            // A first transit leg that does not start at a hailing waypoint must start at a stop,
            // or the checkState above throws IllegalStateException.
            final StopWaypoint stopWaypoint = (StopWaypoint) waypoint;

            final Duration duration =
                    Seconds
                            .secondsBetween(departureTime, waypoint.getDepartureTime())
                            .toStandardDuration();

            // This Wait carries an absent previous-leg index.
            return Optional.of(new Wait(
                    previousLegIndex,
                    duration,
                    stopWaypoint.getStop(),
                    ((TransitLeg)leg).getLine()
            ));
        }

        // Reached only for a transit leg that has a previous leg and starts at a stop. From here
        // on, the gap runs from the previous leg's last arrival to this leg's first departure.
        final Leg previous = previousLeg.get();

        Preconditions.checkState(previous instanceof WalkingLeg || previous instanceof TransitLeg);
        Preconditions.checkState(waypoint instanceof StopWaypoint);

        final StopWaypoint stopWaypoint = (StopWaypoint) waypoint;

        if (previous instanceof WalkingLeg) {
            final WalkingLeg walkingLeg = (WalkingLeg) previous;

            final Waypoint previousWaypoint =
                    walkingLeg.getWaypoints().get(previous.getWaypoints().size() - 1);

            final Duration duration =
                    Seconds
                            .secondsBetween(previousWaypoint.getArrivalTime(), waypoint.getDepartureTime())
                            .toStandardDuration();

            // After a walking leg the gap becomes a Wait.
            return Optional.of(new Wait(
                            Optional.of(previous.getLegIndex()),
                            duration,
                    stopWaypoint.getStop(),
                    ((TransitLeg)leg).getLine()
            ));
        } else {
            final TransitLeg transitLeg = (TransitLeg) previous;

            final Waypoint previousWaypoint =
                    transitLeg.getWaypoints().get(previous.getWaypoints().size() - 1);

            final Duration duration =
                    Seconds
                            .secondsBetween(previousWaypoint.getArrivalTime(), waypoint.getDepartureTime())
                            .toStandardDuration();

            // After a transit leg the gap becomes a Transfer. For example, arriving at 08:10:00
            // and departing at 08:16:30 gives 390 s.
            return Optional.of(new Transfer(
                            previousLegIndex,
                            stopWaypoint.getStop(),
                            ((TransitLeg) leg).getLine(),
                            duration
            ));
        }
    }

    /**
     * Legs, times and cached steps are ignored, so an itinerary still equals its copy after
     * setLegs.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        final Itinerary itinerary = (Itinerary) o;

        return Objects.equals(id, itinerary.id) && Objects.equals(journeyId, itinerary.journeyId);
    }

    public @NonNull Instant getArrivalTime() {
        return arrivalTime;
    }

    public @NonNull Instant getDepartureTime() {
        return departureTime;
    }

    public @NonNull Optional<Distance> getDistance() {
        return distance;
    }

    public @NonNull Duration getDuration() {
        return duration;
    }

    public @NonNull String getHref() {
        return href;
    }

    public @NonNull ItineraryId getId() {
        return id;
    }

    public @NonNull JourneyId getJourneyId() {
        return journeyId;
    }

    public @NonNull ImmutableList<Leg> getLegs() {
        return legs;
    }

    /**
     * The step between a leg and the next one is the step created before the next leg. The result
     * is absent when there is no next leg.
     */
    public Optional<ItineraryStep> getOrCreateNextStep(@NonNull final  Leg leg) {
        final Optional<Leg> nextLeg = leg.getNextLeg(this);

        if (nextLeg.isPresent()) {
            return getOrCreatePreviousStep(nextLeg.get());
        }

        return Optional.absent();
    }

    /**
     * Unlike addSteps, when no intermediate step exists for a walking leg, this returns the leg
     * before it (looked up at legIndex - 1) as the step. For the first walking leg it returns
     * absent.
     */
    public Optional<ItineraryStep> getOrCreatePreviousStep(@NonNull final Leg leg) {
        final boolean isTransitLeg = leg instanceof TransitLeg;
        final boolean isWalkingLeg = leg instanceof WalkingLeg;

        Preconditions.checkArgument(isTransitLeg || isWalkingLeg);

        final Optional<ItineraryStep> maybeTransformedItin =
                createPreviousStep(leg)
                    .transform(Itinerary::asItineraryStep);

        if (maybeTransformedItin.isPresent()) {
            return maybeTransformedItin;
        } else if (isWalkingLeg) {
            return FunctionalExtensions.tryGet(getLegs(), leg.getLegIndex() - 1)
                    .transform(Itinerary::legAsItineraryStep);
        }

        return Optional.absent();
    }

    /**
     * The synchronized block lets only one thread build the list. For example, legs [walk0,
     * transit1] give [walk0, Wait, transit1]. An empty leg list caches an empty list, which counts
     * as present.
     */
    public @NonNull ImmutableList<ItineraryStep> getSteps() {
        synchronized (this.stepsLock) {
            if (this.steps == null || !this.steps.isPresent()) {
                this.steps =
                        Optional.of(FunctionalExtensions.fold(getLegs(), ImmutableList.<ItineraryStep>builder(), (builder, leg) ->
                                builder.addAll(addSteps(leg))
                        ).build());
            }

            return this.steps.get();
        }
    }

    /**
     * This and the two helpers below are identity upcasts, used as method references so
     * Optional.transform yields ItineraryStep values.
     */
    public static ItineraryStep asItineraryStep(IntermediateItineraryStep step) {
        return step;
    }

    public static ItineraryStep legAsItineraryStep(Leg leg) {
        return leg;
    }

    public static ItineraryStep intermediateStepAsItineraryStep(IntermediateItineraryStep step) {
        return step;
    }

    /**
     * Uses the same two fields as equals, keeping the two consistent.
     */
    @Override public int hashCode() {
        return Objects.hash(id, journeyId);
    }

    public @NonNull Itinerary setLegs(@NonNull final ImmutableList<Leg> legs) {
        // An empty list throws at get(-1). Arrival is taken from the last waypoint's arrival
        // time. Example: depart 08:00:00 and last waypoint 08:45:00 give 2,700,000 ms.
        return (Itinerary) this.immutableUpdate(t -> {
            t.legs = legs;

            t.arrivalTime = legs.get(legs.size() - 1).getLastWaypoint().getArrivalTime();
            // Recomputed from the new arrival time, so duration always matches the last leg, and
            // departure time stays as it was.
            t.duration =
                    Duration
                            .millis(t.arrivalTime.getMillis() - t.departureTime.getMillis());
        });
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Override public @NonNull Itinerary copy() {
        // The new instance shares the same field values but gets its own lock and an absent steps
        // cache, so cached steps are not carried over.
        return new Itinerary(
                this.journeyId,
                this.id,
                this.href,
                this.departureTime,
                this.arrivalTime,
                this.duration,
                this.distance,
                this.legs
        );
    }

    @Override public void validate() {
    }

    // Serializable lock object guarding the lazily built steps
    public static class StepLock implements Serializable {
        private StepLock() {
        }
    }
}
