package pellerex.routethink.location.providers;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The interface with which one listens to location changes from a class implementing {@link
 * ILocationProvider}
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ILocationListener {

    /**
     * Reports successful changes in the location of the user
     *
     * @param location The current location of the user
     */
    void onLocationChanged(@NonNull Location location);

    /**
     * Reports the availability of the location reporting mechanism
     *
     * @param status The status as reported by the provider at the time of the call
     */
    void onProviderStatusChanged(final int status);
}
