package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The service or product being purchased for the fare
 */
public class FareProduct implements Serializable {

    @NonNull public final FareProductId id;
    @NonNull public final String href;
    @NonNull public final String name;
    /**
     * Read it through isDefault(); the field keeps its m prefix.
     */
    public final boolean mIsDefault;
    @NonNull public final String description;
    /**
     * Holds the full Agency rather than its id, so serializing a fare product also serializes its
     * agency.
     */
    @NonNull public final Agency agency;

    /**
     * All arguments are stored as given. Only isDefault is a primitive; every other argument is
     * required.
     */
    public FareProduct(@NonNull FareProductId id,
                       @NonNull String href,
                       @NonNull String name,
                       boolean isDefault,
                       @NonNull String description,
                       @NonNull Agency agency) {
        this.id = id;
        this.href = href;
        this.name = name;
        mIsDefault = isDefault;
        this.description = description;
        this.agency = agency;
    }

    /** The agency providing the fare product */
    @NonNull
    public Agency getAgency() {
        return agency;
    }

    /** The description of the product for which this fare applies */
    @NonNull
    public String getDescription() {
        return description;
    }

    /** A hypertext reference to the product */
    @NonNull
    public String getHref() {
        return href;
    }

    /** A unique identifier for the fare product */
    @NonNull
    public FareProductId getId() {
        return id;
    }

    /** The name of the product */
    @NonNull
    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return mIsDefault;
    }
}
