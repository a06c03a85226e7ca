/*
 * Runs a foreground navigation service for one itinerary, taken from the starting intent. It posts
 * an ongoing notification with a quit action, opens a LiveItinerary through RouteThink and
 * subscribes on the main thread to six streams: locations, scheduled itineraries, itinerary
 * changes, state changes, advisories and connection events. Each handler caches the newest value
 * in a field and broadcasts a payload message to registered Messenger clients, and a client that
 * registers later gets the cached values replayed. State changes can raise a once-per-step "get
 * off at next stop" notification, and reroute advisories become notifications only while no client
 * is registered. Completion, any stream error, a SecurityException or the quit action goes through
 * stopNavigation, and onDestroy releases subscriptions, RouteThink, notifications and the
 * receiver.
 */
package com.pellerex.kobold.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;
import androidx.navigation.NavDeepLinkBuilder;

import app.map.PeriodicTask;
import app.map.RouteThinkFactory;
import app.map.VibrationHelper;
import app.location.GeoUtils;
import app.messaging.MessengerService;
import app.messaging.payload.AdvisoryMessage;
import app.messaging.payload.ConnectionEventMessage;
import app.messaging.payload.ErrorMessage;
import app.messaging.payload.FeedMessage;
import app.messaging.payload.ItineraryMessage;
import app.messaging.payload.ItineraryUpdateMessage;
import app.messaging.payload.NavigationStateMessage;
import app.messaging.payload.PayloadMessage;
import app.messaging.payload.StringMessage;
import app.analytics.ButtonClickEventBuilder;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Preconditions;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import pellerex.routethink.LiveItinerary;
import pellerex.routethink.RouteThink;
import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.routethink.domain.OnLegNavigationState;
import pellerex.routethink.domain.RerouteAdvisory;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryStep;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopWaypoint;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.TransitWaypoint;
import pellerex.transportapi.domain.Waypoint;

public final class ObreRioForegroundService extends MessengerService {

    public final static String TAG = ObreRioForegroundService.class.getSimpleName();

    /**
     * Every event notification uses this one id, so a new one replaces the previous.
     */
    public final static int EVENT_NOTIFICATION_ID = 2;
    public static final String EVENT_CHANNEL_ID = "event_navigation_notification";

    /**
     * Shared by startForeground, stopService and tearDownNotifications so they address the same
     * notification.
     */
    public final static int FOREGROUND_NOTIFICATION_ID = 1;
    public final static String FOREGROUND_CHANNEL_ID = "foreground_navigation_notification";

    /**
     * Used both as the receiver's filter action and as the action of the quit button's broadcast.
     */
    public static final String ACTION_QUIT_LIVE_DIRECTIONS = "com.pellerex.kobold.wimt.action_quit_live_directions";
    public static final String EXTRA_ITINERARY = "intent_extra_itinerary";

    /**
     * Static, so it holds across instances in the process; set by onStartCommand and cleared by
     * stopNavigation and onDestroy.
     */
    public static boolean isRunning = false;

    @Nullable
    public RouteThink routeThink;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    public Itinerary itinerary;
    @Nullable
    public LiveItinerary liveItinerary;
    @Nullable
    public Itinerary scheduledItinerary;
    @Nullable
    public Itinerary latestItinerary;
    @Nullable
    public Advisory advisory;
    @Nullable
    public NavigationState navigationState;
    @Nullable
    public ConnectionEvent connectionEvent;
    @Nullable
    public Location lastLocation;

    /**
     * Steps whose "get off" notification has already been shown, so repeated state updates for the
     * same step don't notify again.
     */
    public final Set<ItineraryStep> notifiedSteps = new HashSet<>();


    @Nullable
    public QuitReceiver quitReceiver;

    public final PeriodicTask pingTimer = new PeriodicTask(5000) {
        @Override
        public void onTick() {
            Log.i(getTag(), "PING!");
            broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_PING));
        }
    };

    public static String getTag() {
        return TAG;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent throws NullPointerException here.
        Preconditions.checkNotNull(intent);

        // A second start while running is ignored, including any itinerary it carries.
        // START_REDELIVER_INTENT has the system resend the last intent if the process is killed,
        // so the itinerary extra is available again.
        if (isRunning) return START_REDELIVER_INTENT;
        isRunning = true;

        itinerary = (Itinerary) intent.getSerializableExtra(EXTRA_ITINERARY);
        scheduledItinerary = itinerary;

        // The notification and quit receiver are set up before the streams are opened.
        startForegroundNotification(scheduledItinerary);
        subscribeToLiveItinerary();
        return START_REDELIVER_INTENT;
    }

    public static void startNavigationService(@NonNull Activity context, @NonNull Itinerary itinerary,
                                              @NonNull ServiceConnection serviceConnection) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(itinerary);
        // serviceConnection is only null-checked here; binding is done by bindNavigationService.
        Preconditions.checkNotNull(serviceConnection);
        Intent intent = new Intent(context, ObreRioForegroundService.class);
        intent.putExtra(EXTRA_ITINERARY, itinerary);
        context.startService(intent);
    }

    public static void bindNavigationService(@NonNull Activity context,
                                             @NonNull ServiceConnection serviceConnection) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(serviceConnection);
        context.bindService(new Intent(context, ObreRioForegroundService.class), serviceConnection,
                Context.BIND_ABOVE_CLIENT);
    }

    public static void unbindNavigationService(@NonNull Activity context,
                                               @NonNull ServiceConnection serviceConnection) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(serviceConnection);
        context.unbindService(serviceConnection);
    }

    /**
     * Cancels the foreground notification from the caller's side as well as stopping the service.
     */
    public static void stopService(@NonNull Activity context) {
        Preconditions.checkNotNull(context);
        context.stopService(new Intent(context, ObreRioForegroundService.class));
        NotificationManagerCompat.from(context).cancel(FOREGROUND_NOTIFICATION_ID);
    }

    @Override
    public void onClientRegistered(@NonNull Messenger client) {
        replayMostRecentTo(client);
    }

    // Brings a newly registered client up to date with the most recent known state
    private void replayMostRecentTo(@NonNull Messenger client) {
        Log.i(TAG, "runThroughMostRecents");
        // Replay order is ping, scheduled itinerary, latest itinerary, location, navigation state,
        // advisory, connection event. Each field is read once into a local, and null ones are
        // skipped, so before the first fix no FeedMessage is sent.
        send(client, PayloadMessage.createMessage(PayloadMessage.MSG_PING));

        Itinerary scheduled = scheduledItinerary;
        Itinerary latest = latestItinerary;
        if (scheduled != null) {
            send(client, new ItineraryUpdateMessage(scheduled).getMessage());
        }
        if (latest != null) {
            send(client, new ItineraryMessage(latest).getMessage());
        }

        Location location = lastLocation;
        if (location != null) {
            send(client, new FeedMessage(GeoUtils.fromLocation(location)).getMessage());
        }

        NavigationState state = navigationState;
        if (state != null) {
            send(client, new NavigationStateMessage(state).getMessage());
        }

        Advisory lastAdvisory = advisory;
        if (lastAdvisory != null) {
            send(client, new AdvisoryMessage(lastAdvisory).getMessage());
        }

        ConnectionEvent event = connectionEvent;
        if (event != null) {
            send(client, new ConnectionEventMessage(event).getMessage());
        }
    }

    private void startForegroundNotification(@NonNull Itinerary itinerary) {
        // Tapping the notification deep-links to nav_obreRioFragment in the main navigation graph.
        PendingIntent resultPendingIntent = new NavDeepLinkBuilder(this)
            .setGraph(R.xml.nav_graph_main)
            .setDestination(R.id.nav_obreRioFragment)
            .createPendingIntent();

        // The receiver registered here is unregistered by tearDownNotifications.
        quitReceiver = new QuitReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_QUIT_LIVE_DIRECTIONS);
        registerReceiver(quitReceiver, intentFilter);


        Intent actionNowIntent = new Intent();
        String pendingNotificationAction = ACTION_QUIT_LIVE_DIRECTIONS;
        actionNowIntent.setAction(pendingNotificationAction);
        // FLAG_ONE_SHOT lets the quit PendingIntent be sent only once.
        PendingIntent actionNowPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, actionNowIntent, PendingIntent.FLAG_ONE_SHOT);

        final String channelId = FOREGROUND_CHANNEL_ID;
        // Channels exist only from API 26; the channel id is registered on each call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelTitle = getString(R.string.notifications_channelDescriptionTitle_foreground_obreRio);
            String channelDescription = getString(R.string.notifications_channelDescriptionMessage_foreground_obreRio);
            NotificationChannel channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            Objects.requireNonNull(getSystemService(NotificationManager.class)).createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.obreRio_notification_foreground_defaultTitle))

                .setContentText(getString(R.string.obreRio_notification_foreground_defaultMessage))

                .setContentIntent(resultPendingIntent)
                .addAction(0, "Quit Navigation", actionNowPendingIntent);


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(R.drawable.ic_baseline_navigation_24px);

        Notification notification = notificationBuilder.build();


        // Puts the service in the foreground with id 1.
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Static entry used by QuitReceiver to end navigation.
     */
    public static void stopFromReceiver(ObreRioForegroundService context) {
        context.stopNavigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Subscriptions are disposed before RouteThink is closed; a close failure is ignored and
        // the field is nulled anyway.
        disposables.dispose();

        if (routeThink != null) {
            try {
                routeThink.close();
            } catch (IOException ignore) {
            }
            routeThink = null;
        }

        // Removes both notifications and unregisters the quit receiver if it is still set.
        cancelEventNotification();
        tearDownNotifications();

        isRunning = false;
    }

    private void cancelEventNotification() {
        NotificationManagerCompat.from(getApplicationContext()).cancel(EVENT_NOTIFICATION_ID);
    }

    private void tearDownNotifications() {
        NotificationManagerCompat.from(getApplicationContext()).cancel(FOREGROUND_NOTIFICATION_ID);

        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
            quitReceiver = null;
        }
    }

    /**
     * A missing itinerary makes requireNonNull throw NullPointerException, which the
     * SecurityException catch does not handle. Every stream shares onError, so a failure on any of
     * them ends navigation.
     */
    private void subscribeToLiveItinerary() {
        try {
            routeThink = RouteThinkFactory.createRouteThink(this);
            liveItinerary = routeThink.startItinerary(Objects.requireNonNull(itinerary));

            disposables.add(liveItinerary.getLocations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onLocationUpdate(value), (e) -> onError(e)));

            disposables.add(liveItinerary.getScheduledItineraries()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onNewScheduledItinerary(value), (e) -> onError(e)));

            disposables.add(liveItinerary.getChangesToItinerary()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onLiveItineraryUpdate(value), (e) -> onError(e)));

            // Only the state stream has a completion handler; its completion is treated as the
            // itinerary finishing.
            disposables.add(liveItinerary.getStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onNavigationStateUpdate(value), (e) -> onError(e), () -> onItineraryComplete()));

            disposables.add(liveItinerary.getAdvisories()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onAdvisory(value), (e) -> onError(e)));

            disposables.add(routeThink.getConnectionEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onConnectivityUpdate(value), (e) -> onError(e)));

        } catch (SecurityException e) {
            // Clients receive MSG_PERMISSION_LOST before the service stops.
            Crashlytics.logException(e);
            broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_PERMISSION_LOST));

            stopNavigation();
        }
    }

    private void onItineraryComplete() {
        Log.i(TAG, "onItineraryCompleteInternal");
        broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_FINISHED));

        stopNavigation();
    }

    /**
     * stopForeground(true) removes the ongoing notification, and stopSelf leads to onDestroy for
     * the rest of the cleanup.
     */
    private void stopNavigation() {
        Log.i(TAG, "stopServiceInternal");
        stopForeground(true);
        stopSelf();

        isRunning = false;
    }

    private void onError(@NonNull Throwable error) {
        Log.i(TAG, "onErrorInternal: " + error.getMessage());
        Crashlytics.logException(error);

        // Clients receive the error as an ErrorMessage before navigation stops.
        broadcast(new ErrorMessage(error).getMessage());

        stopNavigation();
    }

    private void onLocationUpdate(@NonNull Location location) {
        Log.i(TAG, "onLocationUpdateInternal");
        // Keeps the raw Location; it is converted to a Coordinate only when sent.
        lastLocation = location;
        broadcast(new FeedMessage(GeoUtils.fromLocation(location)).getMessage());
    }

    private void onNewScheduledItinerary(@NonNull Itinerary scheduledItinerary) {
        Log.i(TAG, "onNewScheduledItineraryInternal");
        // Replaces the cached scheduled itinerary that replay sends as an ItineraryUpdateMessage.
        this.scheduledItinerary = scheduledItinerary;
        broadcast(new ItineraryUpdateMessage(scheduledItinerary).getMessage());
    }

    private void onLiveItineraryUpdate(@NonNull Itinerary values) {
        Log.i(TAG, "onNewLiveItineraryUpdateInternal");
        latestItinerary = values;

        broadcast(new ItineraryMessage(values).getMessage());
    }

    /**
     * Compares the current step of the previous state with the new one; the very first state is
     * only cached and broadcast. On a step change, the event notification is cancelled and the new
     * step is removed from notifiedSteps, so it can notify again if revisited.
     */
    private void onNavigationStateUpdate(@NonNull NavigationState navigationState) {
        Log.i(TAG, "onNavigationStateUpdateInternal");
        if (this.navigationState != null) {
            ItineraryStep lastStep = this.navigationState.getCurrentStep().orNull();
            ItineraryStep currentStep = navigationState.getCurrentStep().orNull();

            if (currentStep != null) {
                if (!currentStep.equals(lastStep)) {
                    cancelEventNotification();
                    notifiedSteps.remove(currentStep);
                } else {
                    // On the same step, a notice is raised only on a TransitLeg whose line mode is
                    // not ShareTaxi.
                    if (navigationState instanceof OnLegNavigationState) {
                        OnLegNavigationState state = (OnLegNavigationState) navigationState;

                        if (state.getCurrentLeg() instanceof TransitLeg && !((TransitLeg) state.getCurrentLeg()).getLine().getMode().equals(Mode.ShareTaxi)) {
                            TransitLeg leg = (TransitLeg) state.getCurrentLeg();

                                // Last waypoint on the leg is the destination
                                TransitWaypoint destination = (TransitWaypoint) leg.getLastWaypoint();
                                // The next-to-last waypoint: for waypoints [A, B, C, D] this is C,
                                // with D the destination.
                                TransitWaypoint nextToLast = leg.getWaypoints().get(leg.getWaypoints().size() - 2);


                                if (nextToLast instanceof StopWaypoint && destination instanceof StopWaypoint) {
                                    StopWaypoint nextToLastWaypoint = (StopWaypoint) nextToLast;
                                    StopWaypoint destinationWaypoint = (StopWaypoint) destination;

                                    Waypoint lastObservedWaypoint = state.getMostRecentlyObservedWaypointOnLeg()
                                        .orNull();

                                    // With waypoints [A, B, C, D], the notice fires when C is the
                                    // last observed waypoint. Adding the step to notifiedSteps
                                    // keeps later updates on that same step from firing it again.
                                    if (nextToLastWaypoint.equals(lastObservedWaypoint) && !notifiedSteps.contains(currentStep)) {
                                        notifiedSteps.add(currentStep);
                                        String title = getString(R.string.obreRio_notification_getOffAtNextStop_title);
                                        String message = getString(R.string.obreRio_notification_getOffAtNextStop_message,
                                            destinationWaypoint.getStop().getName());
                                        showRerouteNotification(title, message, R.drawable.ic_notifications_active_black_24dp, Objects.requireNonNull(itinerary));
                                        VibrationHelper.vibratePattern(this);
                                        // The same text is broadcast to clients as a
                                        // StringMessage, besides the notification and the
                                        // vibration.
                                        message = getString(R.string.obreRio_notification_getOffAtNextStop_message,
                                            destinationWaypoint.getStop().getName());
                                        broadcast(new StringMessage(message).getMessage());

                                    }
                                }
                        }
                    }
                }
            }
        }
        // Stored only after the comparison, so the next update is checked against this state.
        this.navigationState = navigationState;

        broadcast(new NavigationStateMessage(navigationState).getMessage());
    }



    private void onAdvisory(@NonNull Advisory values) {
        Log.i(TAG, "onAdvisoryInternal");
        // Always cached for replay, whether or not anything is shown.
        advisory = values;
        int activeMessengers = getClientCount();

        // With no client registered, only a RerouteAdvisory is turned into a notification, and
        // other kinds are only cached. With clients, every advisory is broadcast and no
        // notification is posted.
        if (activeMessengers == 0) {
            if (values instanceof RerouteAdvisory) {
                RerouteAdvisory advisory = (RerouteAdvisory) values;

                Pair<String, String> message = getRerouteMessage(getResources(), advisory);
                Itinerary it = itinerary;
                // Requires a mapped message with both strings and a known itinerary.
                if (message != null && message.first != null && message.second != null && it != null) {
                    showRerouteNotification(message.first, message.second, R.drawable.ic_baseline_warning_24px, it);
                }
            }
        } else {
            broadcast(new AdvisoryMessage(values).getMessage());
        }
    }

    @Nullable
    public static Pair<String, String> getRerouteMessage(@NonNull Resources resources, @NonNull RerouteAdvisory values) {
        Pair<String, String> message = null;
        switch (values.getReason()) {
            case OffRoute:
                message = Pair.create(resources.getString(R.string.obreRio_notification_reroute_defaultTitle),
                    resources.getString(R.string.obreRio_notification_reroute_offroute));
                break;
            case TimeWarning:
            case TimeDefiniteWarning:
                message = Pair.create(resources.getString(R.string.obreRio_notification_reroute_defaultTitle),
                    resources.getString(R.string.obreRio_notification_reroute_warning));
                break;
            case TimeConstraint:
            case TimeDefiniteConstraint:
                message = Pair.create(resources.getString(R.string.obreRio_notification_reroute_defaultTitle),
                    resources.getString(R.string.obreRio_notification_reroute_constraint));
                break;

            default:
                if (Objects.requireNonNull(values.getAdditionalInformation()).isPresent() && !TextUtils.isEmpty(values.getAdditionalInformation().get())) {
                    message = Pair.create(resources.getString(R.string.obreRio_notification_reroute_defaultTitle),
                        values.getAdditionalInformation().get());
                }
                break;
        }

        return message;
    }

    private void onConnectivityUpdate(@NonNull ConnectionEvent values) {
        Log.i(TAG, "onConnectivityUpdateInternal");
        // Cached for replay to clients that register later.
        connectionEvent = values;

        broadcast(new ConnectionEventMessage(values).getMessage());
    }

    /**
     * Returns false and posts nothing if the title or body is empty. It posts under
     * EVENT_NOTIFICATION_ID on the event channel, replacing any earlier event notification, and
     * its tap target is the same fragment as the foreground notification.
     */
    private boolean showRerouteNotification(@NonNull String title, @NonNull String body, @DrawableRes int icon, @NonNull Itinerary originalItinerary) {
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(body))
            return false;


        PendingIntent resultPendingIntent = new NavDeepLinkBuilder(this)
            .setGraph(R.xml.nav_graph_main)
            .setDestination(R.id.nav_obreRioFragment)
            .createPendingIntent();

        final String channelId = EVENT_CHANNEL_ID;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelTitle = getString(R.string.notifications_channelDescriptionTitle_updates_obreRio);
            String channelDescription = getString(R.string.notifications_channelDescriptionMessage_updates_obreRio);
            NotificationChannel channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            Objects.requireNonNull(getSystemService(NotificationManager.class)).createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)

                .setContentText(body)
                .setContentIntent(resultPendingIntent);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(icon);

        Notification notification = notificationBuilder.build();

        NotificationManagerCompat.from(this).notify(EVENT_NOTIFICATION_ID, notification);

        return true;
    }

    /**
     * An inner class, so it can broadcast to this service's clients and stop this instance.
     */
    public final class QuitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The action is compared case-insensitively. A match records a button-click analytics
            // event, sends MSG_QUIT to clients, stops navigation and then opens MainActivity.
            if (ACTION_QUIT_LIVE_DIRECTIONS.equalsIgnoreCase(intent.getAction())) {

                //BUTTON CLICK EVENT
                String clickedText = "Quit Navigation";
                String internalName = "Foreground Notification";

                ButtonClickEventBuilder.create(ctx).named(clickedText).onResource(R.string.nav_label_external).nestedIn(internalName).build();

                //terminate service
                broadcast(PayloadMessage.createMessage(PayloadMessage.MSG_QUIT));

                stopFromReceiver(ObreRioForegroundService.this);
                MainActivity.start(ctx);
            }
        }
    }
}
