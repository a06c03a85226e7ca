/*
 * Base for a bound service that keeps a list of client Messengers and pushes Messages to them. A
 * client binds, wraps the returned binder in a Messenger and calls sendRegister with its own reply
 * Messenger. IncomingHandler then adds that Messenger to the list and calls the subclass hook
 * onClientRegistered, while sendUnregister takes it out again. Subclasses use send for a single
 * client or broadcast for all, and broadcast drops any client it cannot reach. onDestroy empties
 * the list.
 */
package app.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class MessengerService extends Service {

    public static final String TAG = MessengerService.class.getSimpleName();

    public final Messenger messenger;

    /**
     * Registering the same Messenger twice stores it twice, so broadcast delivers to it twice; one
     * deregister removes only the first occurrence.
     */
    public final List<Messenger> clients;

    public MessengerService() {
        super();
        clients = new ArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so register and
        // deregister messages are handled on that thread.
        messenger = new Messenger(new IncomingHandler(this));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients wrap this binder in their own Messenger to send register and deregister messages
        // to the handler.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Drops every registered client so later broadcasts reach no one.
        clients.clear();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind - all clients have unbinded");
        return super.onUnbind(intent);
    }

    /**
     * Sends a register message to the service behind sender, so that replyTo receives its updates.
     */
    public static boolean sendRegister(@NonNull Messenger sender, @NonNull Messenger replyTo) {
        Preconditions.checkNotNull(sender);
        Preconditions.checkNotNull(replyTo);
        // The message carries no payload; replyTo alone identifies the client to register.
        Message registerMessage = Message.obtain(null, IncomingHandler.MSG_REGISTER, 0, 0);
        registerMessage.replyTo = replyTo;
        try {
            sender.send(registerMessage);
            return true;
        } catch (RemoteException e) {
            // A RemoteException means the service side is gone, so the caller gets false instead
            // of an exception.
            return false;
        }
    }

    /**
     * Called when a client register message has been received.
     */
    public abstract void onClientRegistered(@NonNull Messenger messenger);

    /**
     * Indicates the number of clients currently registered.
     */
    public int getClientCount() {
        return clients.size();
    }

    /**
     * Static nested class, so it holds no implicit reference to the service; it reaches the
     * service's list through getClients.
     */
    public static final class IncomingHandler extends Handler {

        /**
         * A weak reference does not keep the service alive through queued messages.
         */
        @NonNull
        public final WeakReference<MessengerService> serviceRef;

        // Messages sent by clients
        private static final int MSG_REGISTER = 0;
        /**
         * These codes have the same values as MSG_REGISTER and MSG_DEREGISTER in PayloadMessage.
         */
        private static final int MSG_DEREGISTER = 1;

        public IncomingHandler(@NonNull MessengerService service) {
            Preconditions.checkNotNull(service);
            this.serviceRef = new WeakReference<>(service);
        }

        @android.annotation.SuppressLint("SwitchIntDef")
        @Override
        public void handleMessage(@NonNull Message msg) {
            int state = Preconditions.checkNotNull(msg).what;
            Log.i(TAG, "Client message received - what: " + state + " - ThreadId: " + Thread.currentThread().getId());
            final MessengerService service = serviceRef.get();
            // Once the service has been collected, incoming messages are dropped silently.
            if (service == null) {
                return;
            }
            switch (state) {
                case MSG_REGISTER:
                    Log.i(TAG, "Client register");
                    getClients(service).add(msg.replyTo);
                    // The hook runs after the client is already in the list, so a broadcast from
                    // inside it reaches the new client too.
                    service.onClientRegistered(msg.replyTo);
                    break;
                case MSG_DEREGISTER:
                    Log.i(TAG, "Client deregister");
                    getClients(service).remove(msg.replyTo);
                    break;
                default:
                    Log.i(TAG, "Unknown message");
                    // Unknown codes go to the base Handler, which does nothing with them.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Allows a client to indicate they are no longer wanting to receive updates.
     */
    public static boolean sendUnregister(@NonNull Messenger sender, @NonNull Messenger replyTo) {
        Preconditions.checkNotNull(sender);
        Preconditions.checkNotNull(replyTo);
        // Built the same way as a register message, but with the deregister code.
        Message registerMessage = Message.obtain(null, IncomingHandler.MSG_DEREGISTER, 0, 0);
        registerMessage.replyTo = replyTo;
        try {
            sender.send(registerMessage);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static List<Messenger> getClients(MessengerService service) {
        return service.clients;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns false rather than throwing when the target's process has died; unlike broadcast, it
     * leaves the client list unchanged.
     */
    public boolean send(@NonNull Messenger messenger, @NonNull Message message) {
        try {
            messenger.send(message);
            return true;
        } catch (RemoteException e) {
            // Messenger has terminated, it won't be able to receive anymore messages
            return false;
        }
    }

    public void broadcast(@NonNull Message message) {
        int clientCount = clients.size();
        // Iterating from the end keeps removal safe: with three clients, if index 1 fails it is
        // removed, and index 0, still unvisited, keeps its position.
        for (int i = clientCount - 1; i >= 0; i--) {
            final Messenger messenger = clients.get(i);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // assume client dead if cannot send to it
                clients.remove(i);
            }
        }
    }

}
