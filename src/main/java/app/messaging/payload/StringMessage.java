package app.messaging.payload;

import android.os.Message;

import b.b.h0;

/**
 * Plain text payload under MSG_STRING, read back with getPayload.
 */
public final class StringMessage extends PayloadMessage<String> {

    public StringMessage(@h0 String feed) {
        super(String.class, MSG_STRING, feed);
    }

    public StringMessage(@h0 Message message) {
        super(message, String.class, MSG_STRING);
    }

}
