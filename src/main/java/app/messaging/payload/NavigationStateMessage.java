/*
 * Wraps a NavigationState in a Message with code MSG_NAVIGATION_STATE; a received message must
 * have that code and a payload entry, or construction throws.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import pellerex.routethink.domain.NavigationState;

public final class NavigationStateMessage extends PayloadMessage<NavigationState> {

    public NavigationStateMessage(@NonNull NavigationState feed) {
        super(NavigationState.class, MSG_NAVIGATION_STATE, feed);
    }

    public NavigationStateMessage(@NonNull Message message) {
        super(message, NavigationState.class, MSG_NAVIGATION_STATE);
    }

}
