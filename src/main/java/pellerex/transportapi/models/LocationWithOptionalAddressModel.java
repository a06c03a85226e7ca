package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import java.util.Locale;

import pellerex.transportapi.domain.LocationWithOptionalAddress;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LocationWithOptionalAddressModel implements ResponseModel<LocationWithOptionalAddress> {

    public PointModel geometry;

    public String address;

    public String getAddress() {
        return address;
    }

    public PointModel getGeometry() {
        return geometry;
    }

    /**
     * Formatted with "%f" in {@link Locale#US}, giving six decimals each. Latitude -25.5 and
     * longitude 28.1 give "-25.500000,28.100000". The decimal separator is always a period,
     * whatever the device locale.
     */
    public String getId() {
        return String.format(Locale.US, "%f,%f", geometry.getLatitude(), geometry.getLongitude());

    }

    @NonNull
    @Override
    public LocationWithOptionalAddress toDomain() {
        // The address may be missing. The geometry is required.
        return new LocationWithOptionalAddress(Optional.fromNullable(address), geometry.toDomain());
    }
}
