/*
 * Immutable description of a location lookup around a source coordinate. It carries a kind as an
 * int constant and, for found results, a list of places. The factory methods choose the constant
 * and the matching constructor. Only ofAddressList supplies addresses, and it refuses an empty
 * list, so getFirstAddress can read index 0.
 */
package app.journey;

import androidx.annotation.NonNull;

import app.location.Coordinate;
import app.location.Place;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A location lookup tagged with one of the constants below. Only address-list requests carry
 * addresses.
 */
public final class LocationRequest2 {
    /**
     * One kind value and three status values share the range 0 to 3 and are all stored in the
     * single type field.
     */
    public static final int TYPE_LOCATION = 0;

    public static final int STATUS_LOADING = 1;

    public static final int STATUS_EMPTY = 2;

    public static final int STATUS_FOUND = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationType {
    }

    @NonNull
    public final Optional<ImmutableList<Place>> addresses;

    @NonNull
    public final Coordinate source;

    /**
     * The constructors accept any int; the factories pass only the four constants above.
     */
    public final int type;

    /**
     * Leaves addresses absent, so getFirstAddress returns absent for location, loading and empty
     * requests.
     */
    public LocationRequest2(@NonNull Coordinate source, int type) {
        this.addresses = Optional.absent();
        this.source = source;
        this.type = type;
    }

    public static LocationRequest2 ofLocation(@NonNull Coordinate source) {
        return new LocationRequest2(source, TYPE_LOCATION);
    }

    public static LocationRequest2 ofEmpty(@NonNull Coordinate source) {
        return new LocationRequest2(source, STATUS_EMPTY);
    }

    public static LocationRequest2 ofLoading(@NonNull Coordinate source) {
        return new LocationRequest2(source, STATUS_LOADING);
    }

    public int getType() {
        return type;
    }

    public static LocationRequest2 ofAddressList(@NonNull Coordinate source,
                                                 @NonNull ImmutableList<Place> addresses) {
        // Example: an empty list throws here, while a list of three places gives STATUS_FOUND, and
        // getFirstAddress then returns the first of them.
        if (addresses.size() == 0) {
            throw new IllegalArgumentException("Address list may not be empty!");
        }
        return new LocationRequest2(addresses, source, STATUS_FOUND);
    }

    @NonNull
    public Coordinate getSource() {
        return source;
    }

    @NonNull
    public Optional<ImmutableList<Place>> getAddresses() {
        return addresses;
    }

    public LocationRequest2(@NonNull ImmutableList<Place> addresses,
                            @NonNull Coordinate source,
                            int type) {
        this.addresses = Optional.of(addresses);
        this.source = source;
        this.type = type;
    }

    @NonNull
    public Optional<Place> getFirstAddress() {
        if (addresses.isPresent()) {
            // Relies on a present list being non-empty, as ofAddressList ensures; get(0) on an
            // empty list would throw IndexOutOfBoundsException.
            return Optional.of(addresses.get().get(0));
        } else {
            return Optional.absent();
        }
    }
}
