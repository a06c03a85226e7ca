package pellerex.routethink.location.providers;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents the base Location Provider interface that defines common ways to access location
 * information
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ILocationProvider {
    /**
     * Provider cannot say whether or not locations will come through
     */
    int PROVIDER_STATUS_UNKNOWN = 0;
    /**
     * The provider is fully able to provide location updates as soon as they are available This does
     * not mean that any update data would be used however
     */
    int PROVIDER_STATUS_AVAILABLE = 1;
    /**
     * The provider is not currently, or cannot ever, be able to provide location updates
     */
    int PROVIDER_STATUS_UNAVAILABLE = 2;
    /**
     * Smallest meters of displacement from a position to accept for the reports
     */
    int DEFAULT_SMALLEST_DISPLACEMENT_METRES = 1;

    /**
     * Interval at which we would want to receive location updates (in ms)
     */
    long DEFAULT_UPDATE_INTERVAL_MILLIS = 1000;

    /**
     * Turn the provider off, stopping it from updating the user position
     */
    void endLocationUpdates();

    /**
     * Retrieves the last location retrieved by the provider
     *
     * @return absent if no location has been determined, otherwise the location
     */
    @NonNull Optional<Location> getLastKnownLocation();

    /**
     * Retrieves the status of the provider, as of latest known information
     *
     * @return The provider status
     */
    @LocationProviderStatus
    int getStatus();

    /**
     * Turn the provider on, starting as soon as possible
     *
     * @param listener A listener that would receive updates when available
     */
    void startLocationUpdates(@Nullable final ILocationListener listener) throws SecurityException, ProviderUnsupportedException;

    /**
     * Applied to getStatus but declares no allowed values, so nothing restricts returned ints to
     * UNKNOWN (0), AVAILABLE (1) or UNAVAILABLE (2). Callers compare against these constants
     * directly. SOURCE retention drops it at compile time, so it is not visible by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LocationProviderStatus {
    }
}
