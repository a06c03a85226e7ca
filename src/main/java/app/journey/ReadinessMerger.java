package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import com.google.common.base.Optional;

/**
 * Folds three boolean sources into one readiness value. A source that has not emitted yet stays
 * absent.
 */
public final class ReadinessMerger extends DistinctMediatorLiveData<Boolean> {
    @NonNull
    public Optional<Boolean> startReady = Optional.absent();

    @NonNull
    public Optional<Boolean> endReady = Optional.absent();

    @NonNull
    public Optional<Boolean> enabled = Optional.absent();

    public ReadinessMerger(@NonNull LiveData<Boolean> startReady,
                           @NonNull LiveData<Boolean> endReady,
                           @NonNull LiveData<Boolean> enabled) {
        Preconditions.a(this.startReady);
        Preconditions.a(this.endReady);
        Preconditions.a(this.enabled);

        a(startReady, start -> {
            this.startReady = Optional.of(start);
            recompute();
        });
        a(endReady, end -> {
            this.endReady = Optional.of(end);
            recompute();
        });
        a(enabled, enable -> {
            this.enabled = Optional.of(enable);
            recompute();
        });
    }

    /**
     * The result is true only when enabled and startReady are both true and endReady has arrived
     * and is false. For example, enabled=true, start=true and end absent gives false.
     */
    private void recompute() {
        if (this.enabled.isPresent() && this.enabled.get()) {
            if (this.startReady.isPresent() && this.startReady.get()) {
                b(this.endReady.isPresent() && !this.endReady.get());
            } else {
                b(false);
            }
        } else {
            b(false);
        }
    }
}
