package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point location with an address that may be absent. getId derives a string key from the
 * coordinates alone.
 */
public final class LocationWithOptionalAddress implements Serializable {
    @NonNull public final Optional<String> address;
    @NonNull public final Point geometry;

    public LocationWithOptionalAddress(
            @NonNull final Optional<String> address,
            @NonNull final Point geometry) {

        this.address = address;
        this.geometry = geometry;
    }

    public @NonNull Optional<String> getAddress() {
        return address;
    }

    public @NonNull Point getGeometry() {
        return geometry;
    }

    /**
     * Formats latitude then longitude with %f in the US locale, giving six decimals and a dot
     * separator whatever the device locale. For example, 51.5 and -0.12 give
     * "51.500000,-0.120000". Two instances with the same point but different addresses get the
     * same id.
     */
    public @NonNull String getId() {
        return String.format(
                Locale.US,
                "%f,%f",
                this.geometry.getLatitude(),
                this.geometry.getLongitude());
    }
}
