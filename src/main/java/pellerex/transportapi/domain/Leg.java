/*
 * Abstract base for the legs of an itinerary, holding waypoints, directions, optional geometry and
 * the leg's position in its itinerary. Duration comes from the stored seconds when present,
 * otherwise from the first and last waypoint times. Neighbour lookups read the itinerary's leg
 * list at legIndex ± 1, and step lookups delegate to Itinerary. Equality, hashing and ordering all
 * depend on legIndex alone, and compareTo places a leg before the intermediate step recorded after
 * it.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.joda.time.Duration;
import org.joda.time.Seconds;

import pellerex.transportapi.FunctionalExtensions;

/**
 * TLeg is the concrete subclass, which lets CopyOnWrite work with the exact leg type.
 */
public abstract class Leg<TLeg extends Leg<TLeg, TWaypoint>, TWaypoint extends Waypoint> implements CopyOnWrite<TLeg>, ItineraryStep {

    @NonNull public final Optional<Distance> distance;
    @NonNull public Optional<Integer> duration;
    @NonNull public ImmutableList<TWaypoint> waypoints;
    @NonNull public final ImmutableList<Direction> directions;
    @NonNull public final Optional<LineString> geometry;
    /**
     * Position of this leg in its itinerary's leg list; neighbour lookups depend on the two
     * matching.
     */
    public final int legIndex;

    public Leg(@NonNull final Optional<Distance> distance,
               @NonNull final Optional<Integer> duration,
               @NonNull final ImmutableList<TWaypoint> waypoints,
               @NonNull final ImmutableList<Direction> directions,
               @NonNull final Optional<LineString> geometry,
               final int legIndex) {
        this.distance = distance;
        this.duration = duration;
        this.waypoints = waypoints;
        this.directions = directions;
        this.geometry = geometry;
        this.legIndex = legIndex;
    }

    /**
     * Compares only the concrete class and legIndex, so legs at the same index in different
     * itineraries are equal.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        //noinspection unchecked
        final Leg<TLeg, TWaypoint> leg = (Leg<TLeg, TWaypoint>) o;

        return legIndex == leg.legIndex;
    }

    public @NonNull ImmutableList<Direction> getDirections() {
        return directions;
    }

    public @NonNull Optional<Distance> getDistance() {
        return distance;
    }

    /**
     * Stored seconds win: 600 gives 10 minutes. When absent, a first departure at 08:00:00 and a
     * last arrival at 08:12:30 give 750 s.
     */
    public @NonNull Duration getDuration() {
        return this.duration.isPresent() ?
                Duration.standardSeconds(this.duration.get()) :
                Seconds.secondsBetween(
                        this.getFirstWaypoint().getDepartureTime(),
                        this.getLastWaypoint().getArrivalTime())
                        .toStandardDuration();
    }

    /**
     * An empty waypoint list throws IndexOutOfBoundsException here and in getLastWaypoint.
     */
    public @NonNull TWaypoint getFirstWaypoint() {
        return getWaypoints().get(0);
    }

    public @NonNull Optional<LineString> getGeometry() {
        return geometry;
    }

    public @NonNull TWaypoint getLastWaypoint() {
        return getWaypoints().get(getWaypoints().size() - 1);
    }

    public int getLegIndex() {
        return legIndex;
    }

    @Override public @NonNull Optional<Leg> getNextLeg(@NonNull final Itinerary itinerary) {
        return FunctionalExtensions.tryGet(itinerary.getLegs(), this.legIndex + 1);
    }

    @Override public @NonNull Optional<ItineraryStep> getNextStep(@NonNull final Itinerary itinerary) {
        return itinerary.getOrCreateNextStep(this);
    }

    @Override public @NonNull Optional<Leg> getPreviousLeg(@NonNull final Itinerary itinerary) {
        return FunctionalExtensions.tryGet(itinerary.getLegs(), this.legIndex - 1);
    }

    @Override public @NonNull Optional<ItineraryStep> getPreviousStep(@NonNull final Itinerary itinerary) {
        return itinerary.getOrCreatePreviousStep(this);
    }

    public @NonNull ImmutableList<TWaypoint> getWaypoints() {
        return waypoints;
    }

    @Override public int hashCode() {
        return Objects.hashCode(legIndex);
    }

    /**
     * Leg against leg compares indexes. Against an intermediate step, it compares with the step's
     * previous-leg index, or -1 when that is absent. For example, leg 1 against a Transfer after
     * leg 1 gives -1, while leg 0 against a first Wait (index -1) gives 1, so the Wait goes first.
     * Any other step type throws IllegalArgumentException.
     */
    @Override public int compareTo(@NonNull final ItineraryStep other) {
        final boolean isLeg = other instanceof Leg;
        Preconditions.checkArgument(isLeg || other instanceof IntermediateItineraryStep);

        if (isLeg) {
            final int otherLegIndex = ((Leg<?,?>) other).getLegIndex();
            return Integer.compare(getLegIndex(), otherLegIndex);
        }

        final IntermediateItineraryStep intermediateStep =
                (IntermediateItineraryStep) other;

        final int leg =
                (int) intermediateStep.getPreviousLegIndex().or(-1);

        // A leg goes before the intermediate step that follows it
        if (getLegIndex() == leg) {
            return -1;
        }

        return Integer.compare(getLegIndex(), leg);
    }

    @Override public void validate() {
    }
}
