/*
 * Builds a stop query from a bounding circle and a list of modes, and rebuilds it whenever either
 * source delivers. Each callback stores its latest Optional in a field and calls updateQuery. That
 * method emits a query limited to those modes within that circle only when both are present, and
 * emits absent otherwise.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.filters.BoundingCircle;
import pellerex.transportapi.queries.StopQuery;

public final class StopQueryLiveData extends MediatorLiveData<Optional<StopQuery>> {
    @NonNull public Optional<ImmutableList<Mode>> modes = Optional.absent();
    @NonNull public Optional<BoundingCircle> bounds = Optional.absent();

    public StopQueryLiveData(
            @NonNull LiveData<Optional<BoundingCircle>> bounds,
            @NonNull LiveData<Optional<ImmutableList<Mode>>> modes) {
        // Starting absent lets observers see "no query" before either source has delivered.
        setValue(Optional.absent());
        addSource(bounds, circle -> {
            this.bounds = circle;
            updateQuery();
        });

        addSource(modes, modesOptional -> {
            this.modes = modesOptional;
            updateQuery();
        });
    }

    private void updateQuery() {
        Optional<BoundingCircle> circle = bounds;
        Optional<ImmutableList<Mode>> modes = this.modes;
        if (circle.isPresent() && modes.isPresent()) {
            BoundingCircle bounds = circle.get();
            ImmutableList<Mode> mode = modes.get();
            StopQuery query = new StopQuery()
                    .whereOneOfTheFollowingModes(mode)
                    .withinBoundingCircle(bounds);
            setValue(Optional.of(query));
        } else {
            setValue(Optional.absent());
        }
    }
}
