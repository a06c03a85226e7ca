package pellerex.routethink.models;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import pellerex.routethink.domain.RerouteAdvisory;
import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonNullValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("reroute_advised")
public final class DeviceRerouteAdvisedIncomingMessage implements DeviceItineraryIncomingMessage {
    @NonNullValidation
    public String reason;
    @Nullable
    public String additionalInformation;

    public RerouteAdvisory toDomain() {
        // Mapping the raw reason string to the enum is left entirely to Reason.fromString.
        RerouteAdvisory.Reason reasonEnum = RerouteAdvisory.Reason.fromString(reason);
        Optional<String> additionalInformation = Optional.fromNullable(this.additionalInformation);
        return new RerouteAdvisory(reasonEnum, additionalInformation);
    }
}
