/*
 * Pairs a leg from the requested itinerary with the optional matching leg of the followed
 * itinerary, and reads same-position waypoints from both, filtered by waypoint subclass. Lookups
 * that take FIRST_WAYPOINT_INDEX or LAST_WAYPOINT_INDEX translate the sentinel separately for each
 * leg, so the two legs may differ in waypoint count; stopWaypointDirect instead uses one raw index
 * on both. Each typed lookup is present only when the requested leg's waypoint has the type, while
 * the followed side may be absent on its own; waypointAt skips the type test and always returns a
 * state.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pellerex.transportapi.domain.HailingWaypoint;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.UserSpecifiedWaypoint;
import pellerex.transportapi.domain.Waypoint;

public abstract class LegWaypoints<T extends Leg> extends StateBase<T> {
    /**
     * Used by toWaypointIndex and exposed by getWaypointCount.
     */
    public final int waypointCount;
    public final Optional<T> optionalLeg;
    public final T leg;

    /**
     * Negative sentinels, so they cannot collide with a real zero-based waypoint position.
     */
    public static final int FIRST_WAYPOINT_INDEX = -2;
    public static final int LAST_WAYPOINT_INDEX = -1;

    public LegWaypoints(Optional<T> followedLeg, T currentLeg) {
        this.optionalLeg = followedLeg;
        this.leg = currentLeg;
        // Fixed from the requested leg. The followed leg resolves FIRST/LAST from its own size.
        this.waypointCount = currentLeg.getWaypoints().size();
    }

    @NonNull
    public Optional<T> getOptional() {
        return optionalLeg;
    }

    @NonNull
    public <V extends Waypoint> Optional<V> waypointOfLeg(Class<V> type,
                                                          T leg,
                                                          int index) {
        // index is used as a raw position here, so callers translate sentinels before calling.
        if (type.isInstance(leg.getWaypoints().get(index))) {
            return Optional.of((V) leg.getWaypoints().get(index));
        }

        return Optional.absent();
    }

    @NonNull
    public <V extends Waypoint> Optional<V> waypointOfOptionalLeg(@NonNull Class<V> type,
                                                                  Optional<T> availableLeg,
                                                                  int index) {
        // An absent followed leg short-circuits before any waypoint is read.
        if (!availableLeg.isPresent()) {
            return Optional.absent();
        }
        if (!type.isInstance(availableLeg.get().getWaypoints().get(index))) {
            return Optional.absent();
        }

        return waypointOfLeg(type, availableLeg.get(), index);
    }

    public int getWaypointCount() {
        return waypointCount;
    }

    @NonNull
    public Optional<WaypointState<StopWaypoint>> stopWaypointAt(int index) {
        // Translated separately because the followed leg resolves LAST_WAYPOINT_INDEX from its own
        // size; for instance, LAST with a 5-waypoint requested leg and a 4-waypoint followed leg
        // reads positions 4 and 3.
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);
        Optional<StopWaypoint> maybeStopFromOptional = waypointOfOptionalLeg(
                StopWaypoint.class,
                optionalLeg,
                optionalIndex);

        Optional<StopWaypoint> maybeStopFromCurrent = waypointOfLeg(
                StopWaypoint.class,
                leg,
                index);

        // Whether a state is returned depends only on the requested leg; a followed waypoint of
        // another type just leaves the optional side empty.
        if (maybeStopFromCurrent.isPresent()) {
            return Optional.of(new WaypointState(
                    maybeStopFromOptional,
                    maybeStopFromCurrent.get()));
        }

        return Optional.absent();
    }

    @NonNull
    public Optional<WaypointState<TransitWaypoint>> transitWaypointAt(int index) {
        // Same translation and gating as stopWaypointAt, for transit waypoints.
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);
        Optional<TransitWaypoint> maybeTransitWaypointFromOptional = waypointOfOptionalLeg(
                TransitWaypoint.class,
                optionalLeg,
                optionalIndex);

        Optional<TransitWaypoint> maybeTransitWaypointFromCurrent = waypointOfLeg(
                TransitWaypoint.class,
                leg,
                index);

        if (maybeTransitWaypointFromCurrent.isPresent()) {
            return Optional.of(new WaypointState(
                    maybeTransitWaypointFromOptional,
                    maybeTransitWaypointFromCurrent.get()));
        }

        return Optional.absent();
    }

    @NonNull
    public Optional<WaypointState<UserSpecifiedWaypoint>> userWaypointAt(int index) {
        // Same again, for user-specified waypoints.
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);
        Optional<UserSpecifiedWaypoint> maybeUserSpecifiedWaypointFromOptional = waypointOfOptionalLeg(
                UserSpecifiedWaypoint.class,
                optionalLeg,
                optionalIndex);

        Optional<UserSpecifiedWaypoint> maybeUserSpecifiedWaypointFromCurrent = waypointOfLeg(
                UserSpecifiedWaypoint.class,
                leg,
                index);

        if (maybeUserSpecifiedWaypointFromCurrent.isPresent()) {
            return Optional.of(new WaypointState(
                    maybeUserSpecifiedWaypointFromOptional,
                    maybeUserSpecifiedWaypointFromCurrent.get()));
        }

        return Optional.absent();
    }

    @NonNull
    public WaypointState<Waypoint> waypointAt(int index) {
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);

        Optional<Waypoint> maybeWaypointFromOptional = waypointOfOptionalLeg(
                Waypoint.class,
                optionalLeg,
                optionalIndex);

        // No type test is made: the requested waypoint is always taken, so this never returns
        // absent.
        Waypoint waypointFromCurrent = (Waypoint) leg.getWaypoints().get(index);

        return new WaypointState(
                maybeWaypointFromOptional,
                waypointFromCurrent);
    }

    @Override
    @NonNull
    public T getCurrent() {
        return leg;
    }

    @NonNull
    public Optional<WaypointState<StopWaypoint>> stopWaypointDirect(int index) {
        // index goes to both legs untranslated, so it must be a real position valid on each
        // present leg, not a sentinel.
        Optional<StopWaypoint> maybeStopFromOptional = waypointOfOptionalLeg(
                StopWaypoint.class,
                optionalLeg,
                index);

        Optional<StopWaypoint> maybeStopFromCurrent = waypointOfLeg(
                StopWaypoint.class,
                leg,
                index);

        if (maybeStopFromCurrent.isPresent()) {
            return Optional.of(new WaypointState(
                    maybeStopFromOptional,
                    maybeStopFromCurrent.get()));
        }

        return Optional.absent();
    }

    @NonNull
    public Optional<WaypointState<HailingWaypoint>> hailingWaypointAt(int index) {
        // Same translation and gating as stopWaypointAt, for hailing waypoints.
        int optionalIndex = toOptionalWaypointIndex(index);
        index = toWaypointIndex(index);
        Optional<HailingWaypoint> maybeHailingWaypointFromOptional = waypointOfOptionalLeg(
                HailingWaypoint.class,
                optionalLeg,
                optionalIndex);

        Optional<HailingWaypoint> maybeHailingWaypointFromCurrent = waypointOfLeg(
                HailingWaypoint.class,
                leg,
                index);

        if (maybeHailingWaypointFromCurrent.isPresent()) {
            return Optional.of(new WaypointState(
                    maybeHailingWaypointFromOptional,
                    maybeHailingWaypointFromCurrent.get()));
        }

        return Optional.absent();
    }

    // Maps FIRST_WAYPOINT_INDEX to the first waypoint, anything else to the last one.
    public int toWaypointIndex(int index) {
        // For example, with waypointCount 5, FIRST gives 0, LAST gives 4, and an ordinary value
        // such as 2 also gives 4.
        return (index == LegWaypoints.FIRST_WAYPOINT_INDEX)
                ? 0
                : waypointCount - 1;
    }

    // Same mapping as toWaypointIndex, sized by the followed leg.
    public int toOptionalWaypointIndex(int index) {
        // With no followed leg, any index gives 0; this is harmless because waypointOfOptionalLeg
        // returns absent before reading it.
        if (index == LegWaypoints.FIRST_WAYPOINT_INDEX || !optionalLeg.isPresent()) {
            return 0;
        }
        return optionalLeg.get().getWaypoints().size() - 1;
    }

    /**
     * Source retention means the compiler discards this annotation, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WaypointIndex {
    }
}
