/*
 * Filters a stream of coordinates, passing one on only when it lies at least minDistance metres
 * from the last coordinate that was kept.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.location.Coordinate;
import app.location.GeoUtils;

import com.google.common.base.Optional;

public final class BestLocationLiveData extends MediatorLiveData<Coordinate> {


    @NonNull
    public Optional<Coordinate> latest = Optional.absent();


    public BestLocationLiveData(int minDistance, boolean emitInitial, @NonNull LiveData<Coordinate> locations) {
        addSource(locations, coordinate -> {
            // The first coordinate always becomes the reference point but is emitted only when
            // emitInitial is true.
            if (!latest.isPresent()) {
                latest = Optional.of(coordinate);
                if (emitInitial) {
                    setValue(coordinate);
                }
            } else {
                // With minDistance 50, a 30 m move is dropped and the reference stays put, so a
                // later point 55 m from it passes.
                if (minDistance <= GeoUtils.distanceBetween(latest.get(), coordinate)) {
                    latest = Optional.of(coordinate);
                    setValue(coordinate);
                }
            }

        });
    }
}
