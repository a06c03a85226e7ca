package app.journey;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData that will ignore values set to it that are non-unique.
 */
public class DistinctLiveData<T> extends MutableLiveData<T> {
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
