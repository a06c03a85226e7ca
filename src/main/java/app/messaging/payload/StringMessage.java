/*
 * Wraps a String under MSG_STRING; received messages with another code or no payload are rejected.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

public final class StringMessage extends PayloadMessage<String> {

    public StringMessage(@NonNull String feed) {
        super(String.class, MSG_STRING, feed);
    }

    public StringMessage(@NonNull Message message) {
        super(message, String.class, MSG_STRING);
    }

}
