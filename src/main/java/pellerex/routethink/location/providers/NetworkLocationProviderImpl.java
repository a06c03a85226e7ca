/*
 * Wraps the platform LocationManager's network provider behind ILocationProvider, mirroring the
 * GPS provider in structure. A single callback, built in the constructor, caches each fix and
 * status and hands them to the listener stored by startLocationUpdates, with updates requested on
 * the main looper. Status is inferred from enable and disable events for the network provider plus
 * the first fix after a non-AVAILABLE status. Stopping unregisters the callback but keeps the
 * cached values and listener.
 */
package pellerex.routethink.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

public final class NetworkLocationProviderImpl implements ILocationProvider {

    /**
     * Looked up once; start and end both act on it.
     */
    @NonNull
    public final LocationManager mLocationManager;

    /**
     * Despite its name this callback is registered for NETWORK_PROVIDER; keeping one instance lets
     * removeUpdates match the earlier registration.
     */
    @NonNull
    public final CustomLocationCallback mLocationManagerGpsCallback;

    /**
     * Stays absent until a network fix is delivered and is not cleared on stop.
     */
    @NonNull
    public Optional<Location> mLastKnownLocation = Optional.absent();
    /**
     * UNKNOWN until an enable, disable or first fix arrives.
     */
    public int mStatus = ILocationProvider.PROVIDER_STATUS_UNKNOWN;
    /**
     * Null before the first start; updates with no listener only refresh the cached fields.
     */
    @Nullable
    public ILocationListener mListener;

    public NetworkLocationProviderImpl(@NonNull final Context context) throws ProviderUnsupportedException {
        // Null from getSystemService is reported as ProviderUnsupportedException so the compound
        // provider can fall back to GPS alone.
        final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            throw new ProviderUnsupportedException("Could not get the LocationManager!");
        }

        mLocationManager = locationManager;

        mLocationManagerGpsCallback = new CustomLocationCallback() {
            @Override
            public void onLocationUpdate(@NonNull Location location) {
                // If we get a successful report, and we've formerly reported anything else
                // then we are definitely available at this point
                if (NetworkLocationProviderImpl.this.mStatus != ILocationProvider.PROVIDER_STATUS_AVAILABLE) {
                    NetworkLocationProviderImpl.this.mStatus = ILocationProvider.PROVIDER_STATUS_AVAILABLE;

                    if (NetworkLocationProviderImpl.this.mListener != null) {
                        NetworkLocationProviderImpl.this.mListener.onProviderStatusChanged(NetworkLocationProviderImpl.this.mStatus);
                    }
                }

                NetworkLocationProviderImpl.this.mLastKnownLocation = Optional.of(location);
                if (NetworkLocationProviderImpl.this.mListener != null) {
                    // A new Location built from the received one is passed on, while the cache
                    // keeps the received instance.
                    NetworkLocationProviderImpl.this.mListener.onLocationChanged(new Location(location));
                }
            }

            @Override
            public void onStatusUpdated(int status) {
                // Every event is forwarded even if the status is unchanged.
                NetworkLocationProviderImpl.this.mStatus = status;

                if (NetworkLocationProviderImpl.this.mListener != null) {
                    NetworkLocationProviderImpl.this.mListener.onProviderStatusChanged(status);
                }
            }
        };
    }

    @Override
    public void endLocationUpdates() {
        this.mLocationManager.removeUpdates(this.mLocationManagerGpsCallback);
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

    @Override
    public void startLocationUpdates(@Nullable final ILocationListener listener) throws SecurityException, ProviderUnsupportedException {
        // Unregistering first makes repeated starts replace the listener without stacking
        // registrations; SecurityException is not caught, only IllegalArgumentException is
        // wrapped.
        try {
            this.mListener = listener;

            // Clear out any other listener that we might have
            this.mLocationManager.removeUpdates(this.mLocationManagerGpsCallback);

            // And now, request updates about network locations
            this.mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    ILocationProvider.DEFAULT_UPDATE_INTERVAL_MILLIS,
                    ILocationProvider.DEFAULT_SMALLEST_DISPLACEMENT_METRES,
                    this.mLocationManagerGpsCallback,
                    Looper.getMainLooper()
            );
        } catch (IllegalArgumentException ex) {
            throw new ProviderUnsupportedException(ex);
        }
    }

    public abstract static class CustomLocationCallback implements LocationListener {
        private CustomLocationCallback() {
        }

        @Override
        public void onLocationChanged(Location location) {
            // A null fix is ignored.
            if (location == null) {
                return;
            }

            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // We emulate our own statuses from onProvider(Dis)Enabled
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Events naming any other provider leave this status untouched.
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                onStatusUpdated(ILocationProvider.PROVIDER_STATUS_AVAILABLE);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                onStatusUpdated(ILocationProvider.PROVIDER_STATUS_UNAVAILABLE);
            }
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
