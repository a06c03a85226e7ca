/*
 * Wraps an Advisory in a Message with code MSG_ADVISORY, either built from the advisory or adopted
 * from a received message carrying that code.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import pellerex.routethink.domain.Advisory;

public final class AdvisoryMessage extends PayloadMessage<Advisory> {

    public AdvisoryMessage(@NonNull Advisory feed) {
        super(Advisory.class, MSG_ADVISORY, feed);
    }

    public AdvisoryMessage(@NonNull Message message) {
        super(message, Advisory.class, MSG_ADVISORY);
    }

}
