package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Colour;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.Mode;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LineModel implements ResponseModel<Line> {

    /**
     * Raw mode names in the form the mode field carries them; they are available to other code for
     * comparison.
     */
    public static final String MODE_SUBWAY="Subway";

    public static final String MODE_SHARE_TAXI ="ShareTaxi";

    public static final String MODE_RAIL ="Rail";

    public static final String MODE_LIGHT_RAIL ="LightRail";

    public static final String MODE_FERRY ="Ferry";

    public static final String MODE_COACH ="Coach";

    public static final String MODE_BUS ="Bus";

    public String id;
    public String href;
    public AgencyModel agency;
    public String name;

    public String shortName;
    public String description;
    public String mode;
    public String colour;
    public String textColour;

    @Override
    @NonNull
    public Line toDomain() {
        // Only name, shortName and description are allowed to be null here. The agency is
        // converted directly, so it must be present, and both colour strings are wrapped without a
        // check.
        return new Line(new LineId(this.id), this.href, agency.toDomain(),
                Optional.fromNullable(this.name), Optional.fromNullable(this.shortName), Optional.fromNullable(this.description), Mode.fromString(this.mode),
                new Colour(this.colour), new Colour(this.textColour));
    }
}
