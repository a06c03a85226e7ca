package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.EntitySelector;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.TripId;
import pellerex.transportapi.domain.TripKey;

public class EntitySelectorModel implements ResponseModel<EntitySelector> {

    public String agencyId;

    @Nullable
    public String lineId;

    @Nullable
    public String stopId;

    @Nullable
    public String mode;

    @Nullable
    public String tripKey;

    @NonNull
    @Override
    public EntitySelector toDomain() {
        return new EntitySelector(new AgencyId(agencyId),
                toTripKey(),
                Optional.fromNullable(lineId).transform(LineId::new),
                Optional.fromNullable(stopId).transform(StopId::new),
                Optional.fromNullable(mode).transform(Mode::fromString));
    }

    // Trip keys have the form "<tripId>--<tripNumber>".
    private Optional<TripKey> toTripKey() {
        return Optional.fromNullable(this.tripKey).transform(identifier -> {
            // "T42--3" splits into ["T42", "3"], giving trip number 3. A key without "--" has no
            // element [1] and throws ArrayIndexOutOfBoundsException. A non-numeric second part
            // throws NumberFormatException. Parts after a second "--" are ignored.
            String[] splitTripKey = identifier.split("--");
            return new TripKey(new TripId(splitTripKey[0]), Integer.parseInt(splitTripKey[1]));
        });
    }
}
