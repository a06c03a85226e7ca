/*
 * Merges three boolean streams into one readiness flag. Each source stores its latest value as a
 * present Optional and calls recompute, which always sets a value. While a source has not yet
 * emitted, its Optional stays absent and counts as not true.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import com.google.common.base.Optional;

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
        Preconditions.checkNotNull(this.startReady);
        Preconditions.checkNotNull(this.endReady);
        Preconditions.checkNotNull(this.enabled);

        addSource(startReady, start -> {
            // A null emission makes Optional.of throw NullPointerException.
            this.startReady = Optional.of(start);
            recompute();
        });
        addSource(endReady, end -> {
            this.endReady = Optional.of(end);
            recompute();
        });
        addSource(enabled, enable -> {
            this.enabled = Optional.of(enable);
            recompute();
        });
    }

    private void recompute() {
        // The result is false unless enabled and startReady have both arrived and are true; only
        // then does endReady decide it. Example: enabled false gives false whatever the other two
        // hold.
        if (this.enabled.isPresent() && this.enabled.get()) {
            if (this.startReady.isPresent() && this.startReady.get()) {
                setValue(this.endReady.isPresent() && !this.endReady.get());
            } else {
                setValue(false);
            }
        } else {
            setValue(false);
        }
    }
}
