package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.location.Coordinate;
import app.location.Place;
import app.location.Stop2;
import app.reports.viewmodel.PlaceSearchViewModel;

import com.google.common.base.Optional;

import java.util.Objects;

/**
 * Model that keeps track of a stop.
 * <p>
 * The stop may be set directly or from a bare location, in which case the location is looked up
 * and the result turned into a stop.
 */

public abstract class StopTracker {


    @NonNull
    public final PlaceSearchViewModel repository;

    @NonNull
    public final LifecycleOwner owner;

    @NonNull
    public Optional<Coordinate> location;

    @NonNull
    public Optional<Stop2> stop;

    /**
     * Tracks one stop. Setting a stop or location clears or replaces all three fields together, so
     * they never describe different points.
     */
    @NonNull
    public Optional<LocationRequest2> pendingUpdate = Optional.absent();


    public StopTracker(@NonNull PlaceSearchViewModel repository,
                       @NonNull LifecycleOwner owner) {
        this.repository = repository;
        this.owner = owner;

        location = Optional.absent();
        stop = Optional.absent();
    }


    /**
     * Is the specified location request the one that is pending?
     */
    private boolean matchesPending(@NonNull LocationRequest2 request) {
        LocationRequest2 pending = this.pendingUpdate.orNull();
        return request.equals(pending);
    }


    /**
     * Is the specified location request for the location that is being tracked?
     */
    private boolean matchesLocation(@NonNull LocationRequest2 request) {
        Coordinate location = this.location.orNull();
        return request.getSource().equals(location);
    }


    @NonNull
    public Optional<Stop2> getStop() {
        return this.stop;
    }


    /**
     * Set the tracked stop.
     */
    public void setStop(@NonNull Optional<Stop2> stop, int type) {
        // An absent stop clears everything without calling either callback.
        if (!stop.isPresent()) {
            this.location = Optional.absent();
            this.stop = Optional.absent();
            this.pendingUpdate = Optional.absent();
            return;
        }
        if (Objects.equals(stop, this.stop)) {
            return;
        }

        // withType builds a new Stop2 with a new random id.
        Stop2 withType = Stop2.withType(stop.get(), type);
        // A stop with a place is used as is. One without a place goes through a reverse geocode of
        // its location.
        if (withType.getPlace().isPresent()) {
            this.location = Optional.of(withType.getLocation());
            this.stop = Optional.of(withType);
            this.pendingUpdate = Optional.absent();

            onStopChanged(withType);
        } else {
            setLocation(Optional.of(stop.get().getLocation()), type);
        }
    }


    /**
     * Set the location of this stop. If the location is unchanged and an update is pending, that
     * update is handled again. Otherwise, a new lookup of the location is started.
     */
    public void setLocation(@NonNull Optional<Coordinate> location, int type) {
        if (!location.isPresent()) {
            this.location = Optional.absent();
            this.stop = Optional.absent();
            this.pendingUpdate = Optional.absent();
            return;
        }

        if (Objects.equals(this.location, location) && this.pendingUpdate.isPresent()) {
            LocationRequest2 pending = this.pendingUpdate.get();
            this.pendingUpdate = Optional.absent();
            handleUpdate(pending, type);
            return;
        }

        // A new location drops the old stop at once, so getStop is absent until a lookup result
        // arrives.
        this.location = location;
        this.stop = Optional.absent();
        this.pendingUpdate = Optional.absent();

        Coordinate coordinate = location.get();
        LiveData<LocationRequest2> req = repository.reverseGeocode(coordinate);
        // The observer keeps the type passed to this call, not any later one.
        req.observe(owner, request -> handleUpdate(request, type));
    }


    @NonNull
    public Optional<Coordinate> getLocation() {
        return this.location;
    }


    /**
     * Handle updating of the current value.
     */
    private void handleUpdate(@NonNull LocationRequest2 request, int type) {
        // Drops results for a location that is no longer tracked, such as a late reply to an
        // earlier lookup.
        if (!matchesLocation(request) || matchesPending(request)) {
            return;
        }

        // Types 0 and 1 leave the stop absent and only report the location.
        if (request.getType() == LocationRequest2.STATUS_LOADING
                || request.getType() == LocationRequest2.TYPE_LOCATION) {
            this.pendingUpdate = Optional.of(request);
            onLocationChanged(request.getSource());
            return;
        }

        if (request.getType() == LocationRequest2.STATUS_EMPTY) {
            Stop2 stop = new Stop2(request.getSource(), type);
            this.stop = Optional.of(stop);
            this.pendingUpdate = Optional.absent();

            onStopChanged(stop);
            return;
        }

        if (request.getType() == LocationRequest2.STATUS_FOUND) {
            // Use the first of the returned addresses.
            Place place = request.getAddresses().get().get(0);

            Stop2 stop = new Stop2(request.getSource(), place, type);
            this.stop = Optional.of(stop);
            this.pendingUpdate = Optional.absent();

            onStopChanged(stop);
        }
    }


    /**
     * Reset the state of this model.
     */
    public void reset() {
        this.location = Optional.absent();
        this.stop = Optional.absent();
        this.pendingUpdate = Optional.absent();
    }


    public abstract void onStopChanged(@NonNull Stop2 stop);


    public abstract void onLocationChanged(@NonNull Coordinate location);
}
