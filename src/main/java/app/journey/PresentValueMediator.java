package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import b.r.p_2;

import com.google.common.base.Optional;

/**
 * Unwraps the source: present values are passed on and absent ones are dropped, so the last
 * present value stays.
 */
public final class PresentValueMediator<T> extends p_2<T> {
    public PresentValueMediator(@NonNull LiveData<Optional<T>> source) {
        a(source, result -> {
            if (result.isPresent()) {
                b(result.get());
            }
        });
    }
}
