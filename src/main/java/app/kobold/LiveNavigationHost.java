/*
 * Activity base that binds to the navigation foreground service and relays its messages to
 * registered trip listeners. Binding starts in onCreate. On connection, the service binder is
 * wrapped in a Messenger and replyMessenger is registered with it, so replies arrive at
 * ReplyHandler on the main looper, where dispatchMessage decodes them and fans them out. The
 * itinerary being navigated is kept in navigatedItinerary, saved into the instance state and
 * restored on recreation, when the view model starts it again. startTrip restarts the service with
 * a new itinerary; stopNavigation and a finished message clear it.
 */
package app.kobold;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;

import app.location.Coordinate;
import app.messaging.MessengerService;
import app.messaging.NavigationListener;
import app.messaging.payload.AdvisoryMessage;
import app.messaging.payload.ConnectionEventMessage;
import app.messaging.payload.ErrorMessage;
import app.messaging.payload.FeedMessage;
import app.messaging.payload.ItineraryMessage;
import app.messaging.payload.ItineraryUpdateMessage;
import app.messaging.payload.NavigationStateMessage;
import app.messaging.payload.PayloadMessage;
import app.messaging.payload.StringMessage;
import app.obrerio.ObreRioViewModel;
import app.location2.LocationActivity;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.pellerex.kobold.service.ObreRioForegroundService;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

public abstract class LiveNavigationHost extends LocationActivity implements NavigationListener {

  public static final String LOG_TAG = LiveNavigationHost.class.getSimpleName();
  public static final String SAVED_STATE_NAVIGATE_ON_ITINERARY = "saved_state_navigate_on_itinerary";

  /**
   * Tied to the main looper, so dispatchMessage and every listener callback run on the main
   * thread.
   */
  public final Messenger replyMessenger = new Messenger(new ReplyHandler(Looper.getMainLooper()));

  /**
   * Non-null only from onServiceConnected until unbindLocationService, which uses it to send the
   * unregister message.
   */
  @Nullable
  public Messenger serviceMessenger;

  public final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onBindingDied(ComponentName name) {
      Log.i(LOG_TAG, "onBindingDied");
    }

    @Override
    public void onNullBinding(ComponentName name) {
      Log.i(LOG_TAG, "onNullBinding");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.i(LOG_TAG, "onServiceConnected");
      serviceMessenger = new Messenger(service);
      // Registration gives the service replyMessenger as the address for its replies to
      // ReplyHandler.
      MessengerService.sendRegister(serviceMessenger, replyMessenger);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.i(LOG_TAG, "onServiceDisconnected");
      // Clears the messenger and the bound flag, so a later startLocationUpdates binds again.
      unbindLocationService();
    }
  };

  /**
   * Prevents a second bind; it is set before the bind call and cleared only in
   * unbindLocationService.
   */
  public boolean isServiceBound;

  /**
   * Additions and removals lock on the set itself.
   */
  public final Set<TripEventListener> listeners = new HashSet<>();

  public ObreRioViewModel viewModel;

  @NonNull
  public Optional<Itinerary> navigatedItinerary = Optional.absent();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(ObreRioViewModel.class);
    viewModel.addTrip(this);
    // The key is written only when an itinerary is present; if the key holds a null value,
    // requireNonNull throws.
    if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_NAVIGATE_ON_ITINERARY)) {
      navigatedItinerary = Optional.of((Itinerary) Objects.requireNonNull(savedInstanceState.getSerializable(SAVED_STATE_NAVIGATE_ON_ITINERARY)));
    } else {
      navigatedItinerary = Optional.absent();
    }
    // Binding happens on every creation, whether or not an itinerary was restored.
    startLocationUpdates();
    if (navigatedItinerary.isPresent()) {
      // A restored itinerary goes back to the view model so navigation continues after recreation.
      viewModel.startItinerary(navigatedItinerary.get());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    viewModel.addPosition(this);
    // Sends the unregister message and unbinds when the activity is destroyed.
    unbindLocationService();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (navigatedItinerary.isPresent()) {
      outState.putSerializable(SAVED_STATE_NAVIGATE_ON_ITINERARY, navigatedItinerary.get());
    }
  }

  @Override
  public void stopNavigation() {
    Log.i(LOG_TAG, "stopLiveNavigation");
    // Cleared before stopping the service, so a later onSaveInstanceState stores no itinerary.
    navigatedItinerary = Optional.absent();
    ObreRioForegroundService.stopService(this);
  }

  @Override
  public void track(@NonNull TripEventListener listener) {
    synchronized (listeners) {
      this.listeners.add(listener);
    }
  }

  @Override
  public void removeListener(@NonNull TripEventListener listener) {
    synchronized (listeners) {
      this.listeners.remove(listener);
    }
  }

  @Override
  public void startTrip(@NonNull Itinerary itinerary) {
    Log.i(LOG_TAG, "startLiveNavigation");
    // Recorded before the restart, so onSaveInstanceState keeps it from now on.
    navigatedItinerary = Optional.of(itinerary);
    restartNavigation(itinerary);
  }

  /**
   * Handles a message from the live directions service; returns whether it was handled.
   */
  public boolean dispatchMessage(@NonNull Message msg) {
    // Each payload case decodes the message with its matching reader and passes the result to
    // every listener; permission loss and finish carry no payload. A false return leaves the
    // message to the default Handler handling in ReplyHandler.
    switch (msg.what) {
      case PayloadMessage.MSG_REGISTER:
      case PayloadMessage.MSG_DEREGISTER:
        // Register and deregister are consumed with no action.
        return true;
      case PayloadMessage.MSG_ADVISORY:
        Advisory advisory = new AdvisoryMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onAdvisory(advisory);
        }
        return true;
      case PayloadMessage.MSG_ITINERARY:
        Itinerary itinerary = new ItineraryMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onItinerary(itinerary);
        }
        return true;
      case PayloadMessage.MSG_ITINERARY_UPDATE:
        Itinerary itineraryUpdate = new ItineraryUpdateMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onItineraryUpdated(itineraryUpdate);
        }
        return true;
      case PayloadMessage.MSG_NAVIGATION_STATE:
        NavigationState state = new NavigationStateMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onNavigationState(state);
        }
        return true;
      case PayloadMessage.MSG_LOCATION:
        Coordinate c = new FeedMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onStateEvent(c);
        }
        return true;
      case PayloadMessage.MSG_PERMISSION_LOST:
        for (TripEventListener l : listeners) {
          l.onPermissionLost();
        }
        return true;
      case PayloadMessage.MSG_FINISHED:
        // Cleared before listeners are notified, so the finished itinerary is no longer saved with
        // the instance state.
        navigatedItinerary = Optional.absent();
        for (TripEventListener l : listeners) {
          l.onFinished();
        }
        return true;
      case PayloadMessage.MSG_PING:
        Log.i(LOG_TAG, "PONG!");
        return true;
      case PayloadMessage.MSG_ERROR:
        Throwable e = new ErrorMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onError(e);
        }
        return true;
      case PayloadMessage.MSG_STRING:
        String text = new StringMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onTextReceived(text);
        }
        return true;
      case PayloadMessage.MSG_CONNECTION_EVENT:
        ConnectionEvent connectionEvent = new ConnectionEventMessage(msg).read();
        for (TripEventListener l : listeners) {
          l.onConnectionEvent(connectionEvent);
        }
        return true;
      case PayloadMessage.MSG_QUIT:
        // Quit goes to the view model, not to the listeners.
        viewModel.dismiss();
        return true;

    }
    return false;
  }

  public abstract NavController getNavController();

  private void restartNavigation(@NonNull Itinerary itinerary) {
    // Unbinding first sends unregister and resets isServiceBound, so startLocationUpdates below
    // binds again instead of returning early.
    unbindLocationService();
    ObreRioForegroundService.startNavigationService(this, itinerary, serviceConnection);
    startLocationUpdates();
  }

  private void startLocationUpdates() {
    Log.i(LOG_TAG, "bindObreRioService");
    if (!isServiceBound) {
      isServiceBound = true;
      ObreRioForegroundService.bindNavigationService(this, serviceConnection);
    }
  }

  private void unbindLocationService() {
    Log.i(LOG_TAG, "unbindObreRioService");
    Messenger messenger = serviceMessenger;
    if (messenger != null) {
      // Unregister is sent while the messenger is still held; nulling it afterwards means it goes
      // out at most once per connection.
      MessengerService.sendUnregister(messenger, replyMessenger);
      serviceMessenger = null;
    }
    if (isServiceBound) {
      ObreRioForegroundService.unbindNavigationService(this, serviceConnection);
      isServiceBound = false;
    }
  }

  public class ReplyHandler extends Handler {

    public ReplyHandler(@NonNull Looper looper) {
      // checkNotNull throws NullPointerException for a null looper.
      super(Preconditions.checkNotNull(looper));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      // Handled messages stop here; any other what code falls through to the base Handler.
      if (LiveNavigationHost.this.dispatchMessage(msg)) {
        return;
      }
      super.handleMessage(msg);
    }
  }
}
