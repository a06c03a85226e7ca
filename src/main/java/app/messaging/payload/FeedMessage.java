/*
 * Built from a Coordinate to send, or from a received Message, which must have code MSG_LOCATION
 * and a payload entry, or construction throws IllegalArgumentException.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import app.location.Coordinate;

/**
 * Carries one Coordinate under MSG_LOCATION, serialised into the bundle.
 */
public final class FeedMessage extends PayloadMessage<Coordinate> {

    public FeedMessage(@NonNull Coordinate feed) {
        super(Coordinate.class, MSG_LOCATION, feed);
    }

    public FeedMessage(@NonNull Message message) {
        super(message, Coordinate.class, MSG_LOCATION);
    }

}
