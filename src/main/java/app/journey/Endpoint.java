package app.journey;

import androidx.annotation.NonNull;

import app.location.Place;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An endpoint described by a name and a type, optionally with a list of addresses.
 */
public final class Endpoint {

    /**
     * The endpoint is only a name.
     */
    public static final int TYPE_NAME = 0;

    /**
     * The geocoder has not answered yet.
     */
    public static final int STATUS_LOADING = 1;

    /**
     * The geocoder found no usable results.
     */
    public static final int STATUS_EMPTY = 2;

    /**
     * The endpoint has a name and a non-empty list of addresses.
     */
    public static final int STATUS_FOUND = 3;


    /**
     * If this endpoint is a list of addresses, this is that list.
     */
    @NonNull
    public final Optional<ImmutableList<Place>> addresses;


    /**
     * The name of this endpoint.
     */
    @NonNull
    public final String name;


    /**
     * The type of this stop endpoint.
     */
    @EndpointType
    public final int type;


    /**
     * The type is not checked against the constants above.
     */
    public Endpoint(@NonNull String name, int type) {
        this.addresses = Optional.absent();
        this.name = name;
        this.type = type;
    }

    public Endpoint(@NonNull ImmutableList<Place> addresses, @NonNull String name, int type) {
        this.addresses = Optional.of(addresses);
        this.name = name;
        this.type = type;
    }


    public static Endpoint ofName(@NonNull String name) {
        return new Endpoint(name, TYPE_NAME);
    }

    public static Endpoint ofEmpty(@NonNull String name) {
        return new Endpoint(name, STATUS_EMPTY);
    }

    public static Endpoint ofLoading(@NonNull String name) {
        return new Endpoint(name, STATUS_LOADING);
    }

    /**
     * Only this factory rejects an empty list. The public list constructor accepts one.
     */
    public static Endpoint ofAddresses(@NonNull String name,
                                       @NonNull ImmutableList<Place> addresses) {
        if (addresses.size() == 0) {
            throw new IllegalArgumentException("Address list may not be empty!");
        }
        return new Endpoint(addresses, name, STATUS_FOUND);
    }


    @NonNull
    public String getName() {
        return this.name;
    }


    @NonNull
    public Optional<ImmutableList<Place>> getAddresses() {
        return this.addresses;
    }


    public int getType() {
        return this.type;
    }


    /**
     * Source retention, so the annotation is gone at runtime and enforces nothing while running.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EndpointType {
    }
}
