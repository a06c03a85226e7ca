package app.messaging.payload;

import android.os.Message;

import b.b.h0;

import app.location.Coordinate;

/**
 * Carries one Coordinate under MSG_FEED, serialised into the bundle.
 */
public final class FeedMessage extends PayloadMessage<Coordinate> {

    public FeedMessage(@h0 Coordinate feed) {
        super(Coordinate.class, MSG_FEED, feed);
    }

    public FeedMessage(@h0 Message message) {
        super(message, Coordinate.class, MSG_FEED);
    }

}
