/*
 * Describes a transit line: its id, link, agency, optional names and description, mode, and two
 * colours. The constructor requires at least one of name and shortName, and the two name getters
 * rely on that to always return a value. One getter prefers the long name and the other prefers
 * the short name.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class Line implements Serializable {

    @NonNull public final LineId id;
    @NonNull public final String href;
    @NonNull public final Agency agency;
    @NonNull public final Optional<String> name;
    @NonNull public final Optional<String> shortName;
    @NonNull public final Optional<String> description;
    @NonNull public final Mode mode;
    @NonNull public final Colour colour;
    @NonNull public final Colour textColour;

    public Line(
                @NonNull final LineId id,
                @NonNull final String href,
                @NonNull final Agency agency,
                @NonNull final Optional<String> name,
                @NonNull final Optional<String> shortName,
                @NonNull final Optional<String> description,
                @NonNull final Mode mode,
                @NonNull final Colour colour,
                @NonNull final Colour textColour) {
        // Throws IllegalArgumentException with this message when both names are absent; the
        // description may be absent freely.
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


    public @NonNull Agency getAgency() {
        return agency;
    }

    public @NonNull Colour getColour() {
        return colour;
    }

    public @NonNull Optional<String> getDescription() {
        return description;
    }

    public @NonNull String getHref() {
        return href;
    }

    public @NonNull LineId getId() {
        return id;
    }

    /**
     * Guava's or returns name when present, else shortName. For example, name "Northern Line" and
     * short name "N" give "Northern Line", while only "N" gives "N". The check holds given the
     * constructor's rule.
     */
    public @NonNull String getLongNameElseGetShortName() {
        final Optional<String> result =
                this.name.or(shortName);

        Preconditions.checkArgument(result.isPresent());
        return result.get();
    }

    public @NonNull Mode getMode() {
        return mode;
    }

    public @NonNull Optional<String> getName() {
        return name;
    }

    public @NonNull Optional<String> getShortName() {
        return shortName;
    }

    /**
     * Reverse preference of the method above: the same example gives "N", and with only "Northern
     * Line" it gives that.
     */
    public @NonNull String getShortNameElseGetFullName() {
        final Optional<String> result =
                shortName.or(name);

        Preconditions.checkArgument(result.isPresent());
        return result.get();
    }

    public @NonNull Colour getTextColour() {
        return textColour;
    }
}
