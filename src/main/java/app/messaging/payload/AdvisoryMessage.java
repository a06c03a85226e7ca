package app.messaging.payload;

import android.os.Message;

import b.b.h0;

import pellerex.routethink.domain.Advisory;

/**
 * Wraps an Advisory under MSG_ADVISORY, or reads one back from a received message.
 */
public final class AdvisoryMessage extends PayloadMessage<Advisory> {

    public AdvisoryMessage(@h0 Advisory feed) {
        super(Advisory.class, MSG_ADVISORY, feed);
    }

    public AdvisoryMessage(@h0 Message message) {
        super(message, Advisory.class, MSG_ADVISORY);
    }

}
