package pellerex.routethink.location.providers;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Optional;

/**
 * Implements a Location Provider that uses the Fused Location provider from Google services
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FusedLocationProviderImpl implements ILocationProvider {

    public final FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * The same callback instance is used to register and to unregister, so removal matches the
     * earlier registration.
     */
    public final CustomFusedLocationCallback mFusedLocationCallback;

    @NonNull
    public Optional<Location> mLastKnownLocation = Optional.absent();
    /**
     * Changed only by availability callbacks. Unlike the GPS and network providers, a location
     * arriving does not set AVAILABLE.
     */
    public int mStatus = ILocationProvider.PROVIDER_STATUS_UNKNOWN;
    // Listener that is used to emit location events
    @Nullable
    public ILocationListener mListener;

    public FusedLocationProviderImpl(@NonNull final Context context) {
        this.mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        this.mFusedLocationCallback = new CustomFusedLocationCallback() {
            @Override
            public void onLocationUpdate(@NonNull Location location) {
                FusedLocationProviderImpl.this.mLastKnownLocation = Optional.of(location);

                if (FusedLocationProviderImpl.this.mListener != null) {
                    // The listener gets a copy made with the Location copy constructor, so its
                    // changes do not alter mLastKnownLocation.
                    FusedLocationProviderImpl.this.mListener.onLocationChanged(new Location(location));
                }
            }

            @Override
            public void onStatusUpdated(int status) {
                FusedLocationProviderImpl.this.mStatus = status;

                if (FusedLocationProviderImpl.this.mListener != null) {
                    FusedLocationProviderImpl.this.mListener.onProviderStatusChanged(status);
                }
            }
        };
    }

    /**
     * A new request is built on each call, with PRIORITY_HIGH_ACCURACY,
     * DEFAULT_UPDATE_INTERVAL_MILLIS (1000 ms) and DEFAULT_SMALLEST_DISPLACEMENT_METRES (1 m).
     */
    @NonNull
    public static LocationRequest getLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) // High accuracy
                .setInterval(ILocationProvider.DEFAULT_UPDATE_INTERVAL_MILLIS) // Interval at which we would want to receive location updates
                .setSmallestDisplacement(ILocationProvider.DEFAULT_SMALLEST_DISPLACEMENT_METRES); // Define smallest meters of displacement from a position to accept for the reports
    }

    @Override
    public void endLocationUpdates() {
        this.mFusedLocationProviderClient.removeLocationUpdates(this.mFusedLocationCallback);
    }

    @NonNull
    @Override
    public Optional<Location> getLastKnownLocation() {
        return this.mLastKnownLocation;
    }

    @Override
    public int getStatus() {
        return this.mStatus;
    }

    /**
     * Calling again replaces the listener and the registration. An IllegalArgumentException inside
     * the try becomes ProviderUnsupportedException; a SecurityException passes through.
     */
    @Override
    public void startLocationUpdates(@Nullable final ILocationListener listener) throws SecurityException, ProviderUnsupportedException {
        try {
            // Set before registering, so the first callback already finds it.
            this.mListener = listener;

            // Clear out any previous registration of the callback
            this.mFusedLocationProviderClient.removeLocationUpdates(this.mFusedLocationCallback);

            // Register the Fused Location callback with the Client
            final LocationRequest locationRequest = getLocationRequest();
            this.mFusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    this.mFusedLocationCallback,
                    Looper.getMainLooper()
            );
        } catch (IllegalArgumentException ex) {
            throw new ProviderUnsupportedException(ex);
        }
    }

    /**
     * Converts Play services callbacks into onLocationUpdate and onStatusUpdated. Null results are
     * dropped and availability is mapped to the provider status constants.
     */
    public abstract static class CustomFusedLocationCallback extends LocationCallback {
        private CustomFusedLocationCallback() {
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            // A null availability is reported as UNKNOWN instead of being ignored.
            if (availability == null) {
                onStatusUpdated(ILocationProvider.PROVIDER_STATUS_UNKNOWN);
                return;
            }

            if (availability.isLocationAvailable()) {
                // availability is true
                onStatusUpdated(ILocationProvider.PROVIDER_STATUS_AVAILABLE);
            } else {
                onStatusUpdated(ILocationProvider.PROVIDER_STATUS_UNAVAILABLE);
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }

            final Location tempLocation = locationResult.getLastLocation();
            // A result without a location is dropped and leaves the status unchanged.
            if (tempLocation == null) {
                return;
            }

            onLocationUpdate(tempLocation);
        }

        /**
         * Intended to report successful updates in the location of the user
         *
         * @param location The current location of the user
         */
        public abstract void onLocationUpdate(@NonNull Location location);

        /**
         * Reports the availability of the location reporting mechanism
         *
         * @param status The status as reported by the service
         */
        public abstract void onStatusUpdated(int status);
    }
}
