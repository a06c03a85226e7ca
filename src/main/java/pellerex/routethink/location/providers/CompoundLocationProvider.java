package pellerex.routethink.location.providers;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import java.util.LinkedList;
import java.util.Queue;

import pellerex.routethink.location.LocationService;

/**
 * A Compound Location Provider consists of 2 LocationProviders, Network and GPS
 * It uses both providers separately,
 * and would send Locations received via the Network Provider
 * in case the GPS has not yet fixed and reported any Locations
 * The goal is primarily to reduce Time To First Fix and therefore get some accurate location
 * information to the user as soon as possible
 * After a GPS fix, the Network Provider locations will no longer be emitted
 * until the GPS Provider status has become UNAVAILABLE
 * or no further GPS location has been reported for a short time
 * This is to prevent the Location shifting which is common when different providers are used
 * during short times
 *
 * At any point in time, the {@link #getLastKnownLocation()} would provide the last {@link
 * Location} reported by any provider internally
 * or none if so far none has been successfully reported
 * This might be delayed as data from the GPS provider is of a higher priority
 */
public final class CompoundLocationProvider implements ILocationProvider {

    /**
     * Tagged with the LocationService name, so this provider's log lines share that service's tag.
     */
    public static final String LOG_TAG = LocationService.class.getSimpleName();
    /**
     * Bound to the main looper. The GPS and network providers also deliver callbacks there, so the
     * fallback task never runs at the same time as a listener callback.
     */
    public final Handler mFallbackHandler = new Handler(Looper.getMainLooper());
    @NonNull
    public final Queue<Location> mNetworkLocationQueue = new LinkedList<Location>();
    @NonNull
    public Optional<Location> mLastKnownLocation = Optional.absent();
    @NonNull
    public Optional<ILocationProvider> mNetworkProvider = Optional.absent();
    @NonNull
    public Optional<ILocationProvider> mGPSProvider = Optional.absent();
    /**
     * While true, incoming network locations are passed straight through. Any GPS fix resets it to
     * false.
     */
    public boolean mNetworkLocationFallback;
    /**
     * Both internal statuses start as UNKNOWN. So until GPS reports, the very first network
     * location already triggers the fallback.
     */
    public int mInternalNetworkStatus = ILocationProvider.PROVIDER_STATUS_UNKNOWN;
    public int mInternalGpsStatus = ILocationProvider.PROVIDER_STATUS_UNKNOWN;

    @Nullable
    public ILocationListener mInternalNetworkLocationListener;
    @Nullable
    public ILocationListener mInternalGpsLocationListener;

    @Nullable
    public ILocationListener mExternalListener;

    /**
     * At least one of the two providers must construct, otherwise this throws. A provider that
     * failed stays absent and is skipped by start and end.
     */
    public CompoundLocationProvider(@NonNull final Context context) throws ProviderUnsupportedException {
        try {
            this.mNetworkProvider = Optional.of(new NetworkLocationProviderImpl(context));
        } catch (final ProviderUnsupportedException ex) {
            // eat the error. If this happens, we will be relying on GPS exclusively
        }

        try {
            this.mGPSProvider = Optional.of(new GPSLocationProviderImpl(context));
        } catch (final ProviderUnsupportedException ex) {
            // eat the error. If this happens, we will be relying on network exclusively
        }

        // If both providers have not been instantiated,
        // this means that we cannot find any provider
        if (!(this.mNetworkProvider.isPresent() || this.mGPSProvider.isPresent())) {
            throw new ProviderUnsupportedException("Could not initialise any Location Providers!");
        }

        this.mInternalNetworkLocationListener = new ILocationListener() {
            @Override
            public void onLocationChanged(@NonNull final Location location) {
                Log.i(LOG_TAG, "onLocationChanged - network");
                // Queued before the fallback check, so the drain below emits it after any older
                // pending locations, in arrival order.
                CompoundLocationProvider.this.mNetworkLocationQueue.add(location);

                Log.i(LOG_TAG, "onLocationChanged - network - GPS status is: " + CompoundLocationProvider.this.mInternalGpsStatus);

                // Any GPS status other than AVAILABLE enables the fallback. That includes UNKNOWN
                // set by NetworkFallbackTask after a 5 s GPS gap.
                if (CompoundLocationProvider.this.mInternalGpsStatus != ILocationProvider.PROVIDER_STATUS_AVAILABLE) {
                    CompoundLocationProvider.this.mNetworkLocationFallback = true;
                }

                if (CompoundLocationProvider.this.mNetworkLocationFallback) {
                    drainNetworkLocationQueue();
                }
            }

            @Override
            public void onProviderStatusChanged(final int status) {
                Log.i(LOG_TAG, "onProviderStatusChanged - network - " + status);
                // Stored before getStatus() is called, so the combined status already reflects it.
                CompoundLocationProvider.this.mInternalNetworkStatus = status;

                if (CompoundLocationProvider.this.mExternalListener != null) {
                    CompoundLocationProvider.this.mExternalListener.onProviderStatusChanged(getStatus());
                }

                // When the network provider is AVAILABLE and the GPS is UNAVAILABLE or UNKNOWN,
                // we cannot use GPS and therefore rely on the Network provider
                // (Also keeping in mind that most locations coming from network are not accurate)
                // Emit the locations regardless of accuracy
                if (CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_AVAILABLE && (CompoundLocationProvider.this.mInternalGpsStatus == ILocationProvider.PROVIDER_STATUS_UNAVAILABLE || CompoundLocationProvider.this.mInternalGpsStatus == ILocationProvider.PROVIDER_STATUS_UNKNOWN)) {
                    // time to fall back
                    CompoundLocationProvider.this.mNetworkLocationFallback = true;

                    drainNetworkLocationQueue();
                }
                // otherwise, when the network provider is UNAVAILABLE or UNKNOWN,
                // its pending locations are dropped
                else if (CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_UNAVAILABLE || CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_UNKNOWN) {
                    CompoundLocationProvider.this.mNetworkLocationFallback = false;
                    CompoundLocationProvider.this.mNetworkLocationQueue.clear();
                }
            }
        };

        this.mInternalGpsLocationListener = new ILocationListener() {
            @Override
            public void onLocationChanged(@NonNull final Location location) {
                Log.i(LOG_TAG, "onLocationChanged - GPS");

                // cancel any pending fallback tasks
                CompoundLocationProvider.this.mFallbackHandler.removeCallbacksAndMessages(null);

                // regardless of fallbacks, we already have a location from the GPS provider
                // time to use it
                CompoundLocationProvider.this.mNetworkLocationFallback = false;
                // A fix marks GPS AVAILABLE whatever its status callbacks said. Later network
                // locations are then queued instead of emitted.
                CompoundLocationProvider.this.mInternalGpsStatus = ILocationProvider.PROVIDER_STATUS_AVAILABLE;

                // an update from the high priority provider resets the low priority location queue
                CompoundLocationProvider.this.mNetworkLocationQueue.clear();
                CompoundLocationProvider.this.mLastKnownLocation = Optional.of(location);

                if (CompoundLocationProvider.this.mExternalListener != null) {
                    CompoundLocationProvider.this.mExternalListener.onLocationChanged(location);
                }

                // and we will schedule a fallback task if no further update occurs
                final Runnable task = new NetworkFallbackTask();
                // Each fix removes the previous task above, so the fallback fires only after 5000
                // ms without a GPS fix. With fixes every 1000 ms it keeps being postponed.
                CompoundLocationProvider.this.mFallbackHandler.postDelayed(task, 5000);
            }

            @Override
            public void onProviderStatusChanged(final int status) {
                Log.i(LOG_TAG, "onProviderStatusChanged - GPS - " + status);
                // Overrides the AVAILABLE set by a fix. Only UNAVAILABLE combined with a network
                // AVAILABLE drains the queue; UNKNOWN leaves it waiting.
                CompoundLocationProvider.this.mInternalGpsStatus = status;

                if (CompoundLocationProvider.this.mExternalListener != null) {
                    CompoundLocationProvider.this.mExternalListener.onProviderStatusChanged(getStatus());
                }

                // As long as the gps is unavailable and we have at least one network location coming
                // in, then that is the location that should be used
                if (CompoundLocationProvider.this.mInternalGpsStatus == ILocationProvider.PROVIDER_STATUS_UNAVAILABLE && CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_AVAILABLE) {
                    CompoundLocationProvider.this.mNetworkLocationFallback = true;

                    drainNetworkLocationQueue();
                }
            }
        };
    }

    /**
     * Emits every queued network location, oldest first, and records each as the last known
     * location. The queue is empty afterwards; with an empty queue nothing happens.
     */
    private void drainNetworkLocationQueue() {
        Location nextLocation;
        while (CompoundLocationProvider.this.mNetworkLocationQueue.peek() != null) {
            nextLocation = CompoundLocationProvider.this.mNetworkLocationQueue.poll();

            if (nextLocation == null) {
                continue;
            }

            CompoundLocationProvider.this.mLastKnownLocation = Optional.of(nextLocation);
            if (CompoundLocationProvider.this.mExternalListener != null) {
                CompoundLocationProvider.this.mExternalListener.onLocationChanged(nextLocation);
            }
        }
    }

    @Override
    public void endLocationUpdates() {
        // The pending fallback task still resets the GPS status, but finds nothing to deliver.
        CompoundLocationProvider.this.mNetworkLocationQueue.clear();
        // Stops only the providers that were constructed.
        if (CompoundLocationProvider.this.mNetworkProvider.isPresent()) {
            CompoundLocationProvider.this.mNetworkProvider.get().endLocationUpdates();
        }

        if (CompoundLocationProvider.this.mGPSProvider.isPresent()) {
            CompoundLocationProvider.this.mGPSProvider.get().endLocationUpdates();
        }
    }

    @NonNull
    @Override
    public Optional<Location> getLastKnownLocation() {
        return this.mLastKnownLocation;
    }

    /**
     * Examples: network AVAILABLE with GPS UNAVAILABLE gives AVAILABLE. Both UNAVAILABLE gives
     * UNAVAILABLE. Network UNAVAILABLE with GPS UNKNOWN gives UNKNOWN.
     */
    @Override
    public int getStatus() {
        // Any provider that is reporting "Available" will determine that our state is also available
        // Only if both are unavailable that our state should be as well
        if (CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_AVAILABLE || CompoundLocationProvider.this.mInternalGpsStatus == ILocationProvider.PROVIDER_STATUS_AVAILABLE) {
            return ILocationProvider.PROVIDER_STATUS_AVAILABLE;
        } else if (this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_UNAVAILABLE && this.mInternalGpsStatus == ILocationProvider.PROVIDER_STATUS_UNAVAILABLE) {
            return ILocationProvider.PROVIDER_STATUS_UNAVAILABLE;
        } else {
            return ILocationProvider.PROVIDER_STATUS_UNKNOWN;
        }
    }

    @Override
    public void startLocationUpdates(@Nullable final ILocationListener listener) throws SecurityException, ProviderUnsupportedException {
        // Stored before the providers start, so callbacks arriving during start reach it. Null is
        // accepted; locations are then only kept as the last known location.
        this.mExternalListener = listener;
        boolean isFail_network = true;
        boolean isFail_gps = true;

        try {
            if (this.mNetworkProvider.isPresent()) {
                this.mNetworkProvider.get().startLocationUpdates(this.mInternalNetworkLocationListener);

                // An absent provider or a thrown ProviderUnsupportedException counts as a failure;
                // a SecurityException propagates to the caller.
                isFail_network = false;
            }
        } catch (final ProviderUnsupportedException ex) {
            // eat the error. If this happens, we will be relying on GPS exclusively
        }

        try {
            if (this.mGPSProvider.isPresent()) {
                this.mGPSProvider.get().startLocationUpdates(this.mInternalGpsLocationListener);

                isFail_gps = false;
            }
        } catch (final ProviderUnsupportedException ex) {
            // eat the error. If this happens, we will be relying on Network exclusively
        }

        // if even one of the providers does work out, all will be considered to be working out
        if (isFail_network && isFail_gps) {
            throw new ProviderUnsupportedException("Could not start Location updates!");
        }
    }

    /**
     * Posted 5000 ms after the latest GPS fix. It runs only if no further fix arrived in that
     * time.
     */
    public final class NetworkFallbackTask implements Runnable {
        private NetworkFallbackTask() {
        }

        @Override
        public void run() {
            // If gps provider has not reported again by now, then we have to fallback
            CompoundLocationProvider.this.mNetworkLocationFallback = (CompoundLocationProvider.this.mInternalNetworkStatus == ILocationProvider.PROVIDER_STATUS_AVAILABLE);
            // With GPS reset to UNKNOWN, the next network location enables the fallback even if
            // the network status is not AVAILABLE.
            CompoundLocationProvider.this.mInternalGpsStatus = ILocationProvider.PROVIDER_STATUS_UNKNOWN;

            if (CompoundLocationProvider.this.mNetworkLocationFallback) {
                drainNetworkLocationQueue();
            }
        }
    }
}
