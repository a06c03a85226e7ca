/*
 * Runs an Android service that reads a location stream from a RouteThink instance and passes each
 * fix to registered ConnectionCallback listeners. The first onStartCommand subscribes, with the
 * updates observed on the main thread. Each fix is turned into a Coordinate and kept in
 * lastLocation, so addListener can hand a new listener the latest fix at once. The listener set is
 * locked on itself and iterated only through snapshots. A stream error or a SecurityException
 * notifies every listener and stops the service, and onDestroy then clears the listeners, disposes
 * the subscription and closes RouteThink.
 */
package com.pellerex.kobold.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.RouteThinkFactory;
import app.location.Coordinate;
import app.location.GeoUtils;
import app.messaging.ConnectionManager;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.ImmutableList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import pellerex.routethink.RouteThink;

public final class LocationUpdateService extends Service implements ConnectionManager {

    public final static String TAG = LocationUpdateService.class.getSimpleName();

    @Nullable
    public RouteThink routeThink;
    /**
     * Set true by the first onStartCommand and false in onDestroy; isConnected reports this flag.
     */
    public boolean started;
    @Nullable
    public Coordinate lastLocation;
    /**
     * Guarded by synchronizing on the set itself in every method that touches it.
     */
    public final Set<ConnectionCallback> listeners = new HashSet<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Handed out by onBind to every client; see LocalBinder.
     */
    public final Binder binder = new LocalBinder();

    public static void startLocationService(@NonNull Activity context) {
        Log.i(TAG, "startService");
        Intent intent = new Intent(context, LocationUpdateService.class);
        context.startService(intent);
    }

    public static void stopLocationService(@NonNull Activity context) {
        Log.i(TAG, "stopService");
        Intent intent = new Intent(context, LocationUpdateService.class);
        context.stopService(intent);
    }

    /**
     * Only binds, so onStartCommand does not run; onBind returns the binder without subscribing,
     * and fixes arrive only after a separate start.
     */
    public static void startLocationService(@NonNull Activity context,
                                            @NonNull ServiceConnection serviceConnection) {
        Log.i(TAG, "bindService");
        context.bindService(new Intent(context, LocationUpdateService.class), serviceConnection,
                Context.BIND_ABOVE_CLIENT);
    }

    public static void stopLocationService(@NonNull Activity context,
                                           @NonNull ServiceConnection serviceConnection) {
        Log.i(TAG, "unbindService");
        context.unbindService(serviceConnection);
    }

    /**
     * The subscription is observed on the main thread, so onLocationUpdate and onError run there.
     * A SecurityException from creating RouteThink or subscribing is logged, each listener gets
     * onDisconnected, and the service stops.
     */
    private void subscribeToLocations() {
        try {
            routeThink = RouteThinkFactory.createRouteThink(this);
            disposables.add(routeThink.getLocations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> onLocationUpdate(value), (e) -> onError(e)));
        } catch (SecurityException e) {
            Crashlytics.logException(e);

            for (ConnectionCallback list : copyListeners())
                list.onDisconnected();

            shutDown();
        }
    }

    /**
     * stopSelf leads to onDestroy, which does the actual cleanup.
     */
    private void shutDown() {
        stopSelf();
    }

    @NonNull
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");
        synchronized (listeners) {
            listeners.clear();
        }

        // Disposing ends the stream subscription before RouteThink itself is closed.
        disposables.dispose();

        if (routeThink != null) {
            // A failing close is ignored; the field is nulled in either case.
            try {
                routeThink.close();
            } catch (IOException ignore) {
            }
            routeThink = null;
        }

        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Repeat starts return early, so at most one location subscription exists per service
        // lifetime.
        if (started) return START_STICKY;
        started = true;

        subscribeToLocations();

        return START_STICKY;
    }

    @Override
    public void addListener(@NonNull ConnectionCallback callback) {
        // The field is read once into a local, so the null check and the replay see the same
        // value; the new listener gets the cached fix before it joins the set.
        Coordinate last = lastLocation;

        if (last != null) {
            callback.track(last);
        }

        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    @Override
    public void removeListener(@NonNull ConnectionCallback callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }

    @Override
    public boolean isConnected() {
        // True once started, even if no fix has arrived yet.
        return started;
    }

    private void onLocationUpdate(@NonNull Location location) {
        Log.i(TAG, "onLocationUpdateInternal");
        // The converted fix is cached first, so listeners added later are replayed this same
        // value.
        lastLocation = GeoUtils.fromLocation(location);

        for (ConnectionCallback list : copyListeners())
            list.track(lastLocation);
    }

    private void onError(@NonNull Throwable error) {
        Log.i(TAG, "onErrorInternal: " + error.getMessage());
        Crashlytics.logException(error);

        for (ConnectionCallback list : copyListeners())
            list.onFailure(error);

        shutDown();
    }

    /**
     * Copies under the lock and iterates outside it, so a callback may call addListener or
     * removeListener during delivery without disturbing the loop.
     */
    private ImmutableList<ConnectionCallback> copyListeners() {
        synchronized (listeners) {
            return ImmutableList.copyOf(listeners);
        }
    }

    /**
     * Gives in-process bound clients the service as a ConnectionManager.
     */
    public class LocalBinder extends Binder {
        public ConnectionManager getService() {
            return LocationUpdateService.this;
        }
    }

}
