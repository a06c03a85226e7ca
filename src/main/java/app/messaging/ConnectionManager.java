/*
 * Contract for a connection: callbacks are added and removed, its state can be queried, and each
 * callback receives coordinates, failures and disconnection.
 */
package app.messaging;

import androidx.annotation.NonNull;

import app.location.Coordinate;

public interface ConnectionManager {

    void addListener(@NonNull ConnectionCallback callback);

    void removeListener(@NonNull ConnectionCallback fetchCallback);

    boolean isConnected();

    interface ConnectionCallback {

        void track(@NonNull Coordinate coordinate);

        void onFailure(@NonNull Throwable error);

        void onDisconnected();

    }

}
