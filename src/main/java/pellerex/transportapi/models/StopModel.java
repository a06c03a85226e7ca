/*
 * Converts a deserialized stop into a domain Stop. Along the way it converts its mode strings,
 * agency and point geometry, and converts any parent stop by the same method.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopId;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StopModel implements ResponseModel<Stop> {

    public String id;
    public String href;
    /**
     * Raw mode strings, each turned into a Mode by Mode.fromString.
     */
    public List<String> modes = new ArrayList<>();
    public AgencyModel agency;
    public String name;
    public String code;
    public PointModel geometry;
    public StopModel parentStop;

    @Override
    @NonNull
    public Stop toDomain() {

        // Keeps the list order and any duplicate modes.
        final ImmutableList.Builder<Mode> modes = ImmutableList.builder();
        for (final String mode : this.modes) {
            modes.add(Mode.fromString(mode));
        }

        return new Stop(new StopId(this.id), this.href,
                this.agency.toDomain(), this.name, Optional.fromNullable(this.code),
                this.geometry.toDomain(), modes.build(),
                ResponseModelConverter.toDomainOptional(parentStop));
    }
}
