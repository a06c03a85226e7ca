/*
 * Wraps a ConnectionEvent in a Message with code MSG_CONNECTION_EVENT; the receiving constructor
 * rejects any other code or a message without a payload.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import pellerex.routethink.domain.ConnectionEvent;

public final class ConnectionEventMessage extends PayloadMessage<ConnectionEvent> {

    public ConnectionEventMessage(@NonNull ConnectionEvent feed) {
        super(ConnectionEvent.class, MSG_CONNECTION_EVENT, feed);
    }

    public ConnectionEventMessage(@NonNull Message message) {
        super(message, ConnectionEvent.class, MSG_CONNECTION_EVENT);
    }

}
