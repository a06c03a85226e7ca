/*
 * Exercises the messenger protocol of ObreRioForegroundService. A client Messenger on the main
 * looper registers with MessengerService.sendRegister, receives the navigation state the service
 * holds and a later broadcast, and receives nothing after sendUnregister. Each send is only
 * delivered when the main looper is idled, so every step is followed by an idle. A second test
 * shows that a payload class rejects a Message carrying another payload's code.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.messaging.payload.ItineraryMessage;
import com.pellerex.kobold.service.ObreRioForegroundService;
import app.messaging.payload.NavigationStateMessage;
import app.messaging.payload.PayloadMessage;
import pellerex.routethink.domain.NavigationState;

/** Bound clients register with a MessengerService through messages and get its payloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerServiceTest {

    @Test
    public void registeredClientGetsPayloadsUntilItUnregisters() {
        // The app's live service, holding a navigation state it replays to each new client.
        ObreRioForegroundService service = Robolectric.buildService(ObreRioForegroundService.class).create().get();
        service.navigationState = NavigationState.unknown;
        // The client talks to the service through a Messenger over its binder, as a bound
        // component would.
        Messenger toService = new Messenger(service.onBind(new Intent()));
        List<Object> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Pings are dropped so that only payloads are counted.
                if (msg.what == PayloadMessage.MSG_PING) return;
                // Navigation-state messages are decoded to their value; any other message is
                // recorded by its code alone.
                received.add(msg.what == PayloadMessage.MSG_NAVIGATION_STATE ? new NavigationStateMessage(msg).read() : msg.what);
            }
        });

        assertTrue(MessengerService.sendRegister(toService, client));
        shadowOf(Looper.getMainLooper()).idle();
        service.broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, service.getClientCount());
        // Two payloads: the replayed navigation state first, then the broadcast FINISHED code.
        assertEquals(2, received.size());
        assertSame(NavigationState.unknown.getClass(), received.get(0).getClass());
        assertEquals(PayloadMessage.MSG_FINISHED, received.get(1));

        MessengerService.sendUnregister(toService, client);
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, this broadcast reaches no client, so the count stays at 2.
        service.broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_PERMISSION_LOST));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getClientCount());
        assertEquals(2, received.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void payloadIsReadOnlyWithTheClassOfItsCode() {
        // A navigation state message is not an itinerary message.
        new ItineraryMessage(new NavigationStateMessage(NavigationState.unknown).getMessage());
    }
}
