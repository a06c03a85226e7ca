package app.messaging.payload;

import android.os.Message;

import b.b.h0;

/**
 * The Throwable travels serialised in the bundle under MSG_ERROR.
 */
public final class ErrorMessage extends PayloadMessage<Throwable> {

    public ErrorMessage(@h0 Throwable feed) {
        super(Throwable.class, MSG_ERROR, feed);
    }

    public ErrorMessage(@h0 Message message) {
        super(message, Throwable.class, MSG_ERROR);
    }

}
