/*
 * Holds an immutable, serializable record of one public transport agency. It keeps an identifier,
 * a reference string, a name, a localisation code and an optional description, all set once in the
 * constructor and read through public final fields or matching getters.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;

/** A public transport agency */
public final class Agency implements Serializable {

    @NonNull public final AgencyId id;
    @NonNull public final String href;
    @NonNull public final String name;
    @NonNull public final String culture;
    /**
     * The field is annotated non-null, so a missing description is held as Optional.absent()
     * rather than null.
     */
    @NonNull public final Optional<String> description;

    public Agency(@NonNull AgencyId id, @NonNull String href, @NonNull String name, @NonNull String culture, @NonNull Optional<String> description ) {
        this.id = id;
        this.href = href;
        this.name = name;
        this.culture = culture;
        this.description = description;
    }

    /** A localisation identifier for this agency */
    @NonNull
    public String getCulture() { return culture; }

    /** A description of the agency */
    @NonNull
    public Optional<String> getDescription() { return description; }

    @NonNull
    public String getHref() {
        return href;
    }

    /** A unique identifier */
    @NonNull
    public AgencyId getId() {
        return id;
    }

    /** The agency name */
    @NonNull
    public String getName() {
        return name;
    }
}
