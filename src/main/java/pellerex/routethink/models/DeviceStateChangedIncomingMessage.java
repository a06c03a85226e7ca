package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import pellerex.routethink.domain.DeviceStateChange;
import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonNullValidation;
import pellerex.routethink.validator.OneOfValidation;
import pellerex.routethink.validator.RangeValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_state_changed")
public final class DeviceStateChangedIncomingMessage
        implements DeviceItineraryIncomingMessage,
                   ToAffectsNavigationStateDomainMessageModel<DeviceStateChange> {
    /**
     * The state must be non-null and one of the eight listed names, matched without regard to
     * case.
     */
    @NonNullValidation
    @VisibleForTesting
    @OneOfValidation(caseSensitive = false, value = { "Undefined", "Walking", "WaitingAtStop", "InTransit", "Arrived", "InvalidState", "Done", "OffRoute"})
    public String state;
    /**
     * The leg index is declared with a lower bound of 0.
     */
    @RangeValidation(min = 0)
    @VisibleForTesting
    public int legIndex;

    @NonNull
    @Override
    public DeviceStateChange toDomain() {
        // fromString returns an Optional, and an absent result is stopped by the check below
        // before any object is built.
        Optional<DeviceStateChange.State> state = DeviceStateChange.State.fromString(this.state);

        // Throws IllegalStateException when the state name yields no enum value, so this call
        // depends on the state having matched a known name.
        Preconditions.checkState(state.isPresent(), "expected the state field to be always present in this message");

        // A negative leg index becomes absent instead of being passed on; for example, legIndex -1
        // gives Optional.absent(), while 2 gives Optional.of(2).
        return new DeviceStateChange(state.get(),
                legIndex >= 0
                ? Optional.of(legIndex)
                : Optional.<Integer>absent());
    }
}
