package app.messaging;

import b.b.h0;

import app.location.Coordinate;

/**
 * Listeners receive coordinates through track and are told of failure or disconnection.
 */
public interface ConnectionManager {

    void addListener(@h0 ConnectionCallback callback);

    void removeListener(@h0 ConnectionCallback fetchCallback);

    boolean isConnected();

    interface ConnectionCallback {

        void track(@h0 Coordinate coordinate);

        void onFailure(@h0 Throwable error);

        void onDisconnected();

    }

}
