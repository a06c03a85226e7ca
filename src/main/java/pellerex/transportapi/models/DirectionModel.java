package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Direction;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DirectionModel implements ResponseModel<Direction> {

    public String instruction;
    public DistanceModel distance;

    public DistanceModel getDistance() {
        return this.distance;
    }

    public String getInstruction() {
        return this.instruction;
    }

    @NonNull
    @Override
    public Direction toDomain() {
        // Both fields may be missing. Each becomes an absent Optional rather than null, and
        // distance is converted only when present.
        return new Direction(
                Optional.fromNullable(this.instruction),
                Optional.fromNullable(this.distance).transform(DistanceModel::toDomain));
    }
}
