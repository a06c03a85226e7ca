package pellerex.routethink.location.providers;

import android.location.Location;

import b.b.h0;
import b.b.p0;

/**
 * The interface with which one listens to location changes from a class implementing {@link
 * ILocationProvider}
 */
@p0(p0.a_2.LIBRARY)
public interface ILocationListener {

    /**
     * Reports successful changes in the location of the user
     *
     * @param location The current location of the user
     */
    void onLocationChanged(@h0 Location location);

    /**
     * Reports the availability of the location reporting mechanism
     *
     * @param status The status as reported by the provider at the time of the call
     */
    void onProviderStatusChanged(final int status);
}
