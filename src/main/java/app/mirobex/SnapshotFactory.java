/*
 * Classifies the active network into one ConnectivitySample by checking its transports in a fixed
 * order.
 */
package app.mirobex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Takes a snapshot of the device's connectivity for the session profiler.
 */
public class SnapshotFactory {

    public static ConnectivitySample create(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        // A missing ConnectivityManager, no active network or no capabilities all give "none".
        if (capabilities == null) {
            return new ConnectivitySample("none");
        }
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports counts as
        // "wifi"; any other transport, such as ethernet, gives "other".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return new ConnectivitySample("wifi");
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return new ConnectivitySample("cellular");
        }
        return new ConnectivitySample("other");
    }
}
