/*
 * Combines an active flag and a navigation state into one optional boolean: any present state
 * gives false, otherwise a present true flag gives true, otherwise absent. Each source callback
 * stores its latest value in a field and then recomputes the combined result.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.obreRio.navigation.ItineraryNavigationState;

import com.google.common.base.Optional;

public final class ActiveStateLiveData extends MediatorLiveData<Optional<Boolean>> {


    @NonNull
    public Optional<Boolean> activeFlag = Optional.absent();

    @NonNull
    public Optional<ItineraryNavigationState> stopStatus = Optional.absent();


    public ActiveStateLiveData(@NonNull LiveData<Optional<Boolean>> activeSource,
                               @NonNull LiveData<Optional<ItineraryNavigationState>> stopSource) {
        // Starting at absent keeps getValue non-null, which the check in updateValue needs before
        // it will ever post a value.
        setValue(Optional.absent());

        addSource(activeSource, flag -> {
            // A null emission from either source throws NullPointerException here.
            Preconditions.checkNotNull(flag);
            activeFlag = flag;
            updateValue();
        });
        addSource(stopSource, state -> {
            Preconditions.checkNotNull(state);
            stopStatus = state;
            updateValue();
        });
    }


    private void updateValue() {
        Optional<Boolean> flag = activeFlag;
        Optional<Boolean> stop = stopStatus.isPresent() ? Optional.of(Boolean.FALSE) : Optional.absent();

        Optional<Boolean> newValue;
        if (stop.isPresent()) {
            newValue = Optional.of(Boolean.FALSE);
        } else if (flag.isPresent() && flag.get()) {
            newValue = Optional.of(Boolean.TRUE);
        } else {
            newValue = Optional.absent();
        }

        // Only a changed value is posted, so repeated equal inputs send nothing new to observers.
        if (getValue() != null && !getValue().equals(newValue)) {
            setValue(newValue);
        }
    }
}
