package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pellerex.transportapi.domain.Distance;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DistanceModel implements ResponseModel<Distance> {
    public String unit;
    public int value;

    public String getUnit() {
        return this.unit;
    }

    public int getValue() {
        return this.value;
    }

    @NonNull
    @Override
    public Distance toDomain() {
        // value and unit are passed through as received, with no unit conversion.
        return new Distance(this.value, this.unit);
    }
}
