package app.journey;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import androidx.lifecycle.MediatorLiveData;

/**
 * A MediatorLiveData that will ignore values set to it that are non-unique.
 */
public class DistinctMediatorLiveData<T> extends MediatorLiveData<T> {
    /**
     * A null current value always lets the new one through. Otherwise values equal by equals are
     * dropped.
     */
    private void setIfChanged(@NonNull T newValue) {
        T oldValue = getValue();
        if (oldValue == null || !oldValue.equals(newValue)) {
            super.setValue(newValue);
        }
    }

    private void postIfChanged(@NonNull T newValue) {
        // Compared as it lands: the post is applied through setValue, after any post still
        // pending, so a value posted back to the current one is not lost.
        super.postValue(newValue);
    }

    /**
     * Nulls are rejected before the comparison, so equals is never called with null.
     */
    @Override
    public void setValue(T value) {
        Preconditions.checkNotNull(value);
        setIfChanged(value);
    }

    @Override
    public void postValue(@NonNull T value) {
        Preconditions.checkNotNull(value);
        postIfChanged(value);
    }
}
