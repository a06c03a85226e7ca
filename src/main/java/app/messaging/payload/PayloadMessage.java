/*
 * Base for typed Message wrappers. A subclass passes its payload class and code either to the
 * constructor that builds a new Message holding the payload serialised under PAYLOAD_KEY, or to
 * the one that adopts a received Message after checking its code and key. read deserialises the
 * payload using the payload class's loader. The single-argument constructors always throw, so
 * subclasses must use the three-argument forms.
 */
package app.messaging.payload;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * Handles payloads serialised into bundles for handler and subclass messaging.
 */
public abstract class PayloadMessage<T extends Serializable> {

    // Message codes carried in Message.what
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageType {}

    /**
     * Each payload subclass uses its own code, so a receiver can choose the wrapper from
     * Message.what.
     */
    public static final int MSG_REGISTER = 0;
    public static final int MSG_DEREGISTER = 1;
    public static final int MSG_LOCATION = 2;
    public static final int MSG_ITINERARY_UPDATE = 3;
    public static final int MSG_ITINERARY = 4;
    public static final int MSG_NAVIGATION_STATE = 5;
    public static final int MSG_ADVISORY = 6;
    public static final int MSG_CONNECTION_EVENT = 7;
    public static final int MSG_STRING = 8;
    public static final int MSG_QUIT = 9;
    public static final int MSG_ERROR = 10;
    public static final int MSG_FINISHED = 11;
    public static final int MSG_PERMISSION_LOST = 12;
    public static final int MSG_PING = 13;

    public static final String PAYLOAD_KEY = "payload";

    @NonNull
    public Class<T> payloadClass;

    @NonNull
    public Message message;

    /**
     * Reached only if a subclass calls super with the payload alone; it always throws.
     */
    public PayloadMessage(@NonNull T payload) {
        throw new IllegalStateException("Constructor must be overridden by subclasses.");
    }

    @NonNull
    public Message getMessage() {
        return message;
    }

    public T read() {
        final Bundle data = message.getData();
        data.setClassLoader(payloadClass.getClassLoader());
        // The cast is unchecked, so a payload of another type only fails where the caller uses the
        // result.
        return (T) data.getSerializable(PAYLOAD_KEY);
    }

    public static Message createMessage(@MessageType int what) {
        return Message.obtain(null, what, 0, 0);
    }

    public PayloadMessage(@NonNull Message message) {
        throw new IllegalStateException("Constructor must be overridden by subclasses.");
    }

    public PayloadMessage(@NonNull Class<T> clazz, @MessageType int what, @NonNull T payload) throws IllegalArgumentException {
        Preconditions.checkNotNull(payload);
        Preconditions.checkNotNull(clazz);
        // A payload that is not an instance of clazz fails here with IllegalArgumentException.
        Preconditions.checkArgument(clazz.isInstance(payload));
        this.message = createMessage(what);
        this.payloadClass = clazz;
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAYLOAD_KEY, payload);
        message.setData(bundle);
    }

    public PayloadMessage(@NonNull Message message, @NonNull Class<T> clazz, @MessageType int what) throws IllegalArgumentException {
        // The code is checked before the bundle is read, so a message with the wrong what fails
        // first; a missing payload key also throws IllegalArgumentException.
        Preconditions.checkArgument(message.what == what);
        Preconditions.checkNotNull(clazz);
        message.getData().setClassLoader(clazz.getClassLoader());
        Preconditions.checkArgument(message.getData().containsKey(PAYLOAD_KEY));
        this.message = message;
        this.payloadClass = clazz;
    }

}
