package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class Line implements Serializable {

    @h0 public final LineId id;
    @h0 public final String href;
    @h0 public final Agency agency;
    @h0 public final Optional<String> name;
    @h0 public final Optional<String> shortName;
    @h0 public final Optional<String> description;
    @h0 public final Mode mode;
    @h0 public final Colour colour;
    @h0 public final Colour textColour;

    public Line(
                @h0 final LineId id,
                @h0 final String href,
                @h0 final Agency agency,
                @h0 final Optional<String> name,
                @h0 final Optional<String> shortName,
                @h0 final Optional<String> description,
                @h0 final Mode mode,
                @h0 final Colour colour,
                @h0 final Colour textColour) {
        // Every line needs at least one display name. Because of this, the checks in the two name
        // getters cannot fail for instances built here.
        Preconditions.checkArgument(name.isPresent() || shortName.isPresent(),
                "Expected either name or short name to be present");

        this.id = id;
        this.href = href;
        this.agency = agency;
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.mode = mode;
        this.colour = colour;
        this.textColour = textColour;
    }


    public @h0 Agency getAgency() {
        return agency;
    }

    public @h0 Colour getColour() {
        return colour;
    }

    public @h0 Optional<String> getDescription() {
        return description;
    }

    public @h0 String getHref() {
        return href;
    }

    public @h0 LineId getId() {
        return id;
    }

    /**
     * Prefers the full name and falls back to the short name.
     */
    public @h0 String getLongNameElseGetShortName() {
        final Optional<String> result =
                this.name.or(shortName);

        Preconditions.checkArgument(result.isPresent());
        return result.get();
    }

    public @h0 Mode getMode() {
        return mode;
    }

    public @h0 Optional<String> getName() {
        return name;
    }

    public @h0 Optional<String> getShortName() {
        return shortName;
    }

    /**
     * Prefers the short name and falls back to the full name.
     */
    public @h0 String getShortNameElseGetFullName() {
        final Optional<String> result =
                shortName.or(name);

        Preconditions.checkArgument(result.isPresent());
        return result.get();
    }

    public @h0 Colour getTextColour() {
        return textColour;
    }
}
