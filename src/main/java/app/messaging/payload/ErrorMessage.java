/*
 * Wraps a Throwable under MSG_ERROR; received messages with another code or no payload are
 * rejected.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

public final class ErrorMessage extends PayloadMessage<Throwable> {

    public ErrorMessage(@NonNull Throwable feed) {
        super(Throwable.class, MSG_ERROR, feed);
    }

    public ErrorMessage(@NonNull Message message) {
        super(message, Throwable.class, MSG_ERROR);
    }

}
