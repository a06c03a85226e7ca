/*
 * Unwraps an Optional stream into plain values and ignores absent ones. Observers keep the last
 * present value and see null until the first one arrives.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.google.common.base.Optional;

public final class PresentValueMediator<T> extends MediatorLiveData<T> {
    public PresentValueMediator(@NonNull LiveData<Optional<T>> source) {
        addSource(source, result -> {
            if (result.isPresent()) {
                setValue(result.get());
            }
        });
    }
}
