package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pellerex.transportapi.domain.HailingInstructions;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HailModel implements ResponseModel<HailingInstructions> {

    public PointModel geometry;

    public PointModel getGeometry() {
        return this.geometry;
    }

    public void setGeometry(PointModel value) {
        this.geometry = value;
    }

    @NonNull
    @Override
    public HailingInstructions toDomain() {
        // geometry must be set before conversion, or this throws NullPointerException.
        return new HailingInstructions(this.geometry.toDomain());
    }
}
