package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point with an optional street address. Its id is derived from the coordinates only.
 */
public final class LocationWithOptionalAddress implements Serializable {
    @h0 public final Optional<String> address;
    @h0 public final Point geometry;

    public LocationWithOptionalAddress(
            @h0 final Optional<String> address,
            @h0 final Point geometry) {

        this.address = address;
        this.geometry = geometry;
    }

    public @h0 Optional<String> getAddress() {
        return address;
    }

    public @h0 Point getGeometry() {
        return geometry;
    }

    public @h0 String getId() {
        // Locale.US keeps the decimal separator a dot whatever the default locale. %f gives six
        // decimal places.
        return String.format(
                Locale.US,
                "%f,%f",
                this.geometry.getLatitude(),
                this.geometry.getLatitude());
    }
}
