/*
 * Initialises the application process: onCreate stores the application context in the static
 * appContext, starts Crashlytics and then Flurry, routes otherwise unhandled Rx errors to
 * Crashlytics, builds and possibly configures the Instabug settings, and updates the security
 * provider. It then reads the device ID on a new background thread and passes it to
 * handleDeviceId, which tags Crashlytics, Flurry (when enabled) and Instabug with that value.
 * handleDeviceId reads appComponent, so appComponent must be assigned before that thread starts.
 */
package com.pellerex.kobold;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Preconditions;
import androidx.multidex.MultiDexApplication;

import app.instabug.DefaultInstabugConfig;
import app.instabug.InstabugConfig;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.providers.DeviceIdProvider;

/**
 * Entry point to the application.
 * <p>
 * Provides Application context where needed, sets up analytics's.
 */
public final class KoboldApp extends MultiDexApplication {

    public static final String logTag = KoboldApp.class.getSimpleName();

    /**
     * Application context required to set up many objects.
     */
    @Nullable
    public static Context appContext;

    public InstabugConfig appComponent;

    public KoboldApp() {
    }

    /**
     * Get the instance of the application
     *
     * @return Instance of the KoboldApplication.
     */
    @Nullable
    public static KoboldApp getInstance() {
        // Returns null until onCreate has assigned appContext.
        return (KoboldApp)appContext;
    }

    /**
     * Get the application context provided by the Android OS.
     */
    @Nullable
    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // Throws NullPointerException and stops start-up if the platform returns no application
        // context.
        Preconditions.checkNotNull(appContext);

        // Crashlytics is set up before anything else so that the Rx handler and the
        // provider-install catch blocks below can log through it.
        initCrashlytics(appContext);
        initFlurry(appContext);

        // Assign a global Rx exception handler
        RxJavaPlugins.setErrorHandler(throwable -> {
            Log.i(logTag, "RxJavaPlugin error handler: " + throwable.getMessage());
            Crashlytics.logException(throwable);
        });

        // Must be assigned before the device-ID thread at the end of onCreate starts, because
        // handleDeviceId calls isEnabled and identifyUser on it.
        appComponent = new DefaultInstabugConfig(this);
        if (appComponent.isEnabled()) {
            appComponent.configure();
        }

        try {
            // Updates the security provider through Google Play services; both failure types are
            // only logged, so start-up continues without the update.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        }
        catch (GooglePlayServicesRepairableException exception) {
            Crashlytics.logException(exception);
        }
        catch (GooglePlayServicesNotAvailableException exception) {
            Crashlytics.logException(exception);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only needed for API < 21
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        // Look up the device ID off the main thread
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(this);
        new Thread(() -> {
            // blockingGet waits on this background thread rather than the main thread. If the
            // Single fails, blockingGet rethrows the error here and handleDeviceId is never
            // reached.
            DeviceId deviceId = deviceIdProvider.asSingle().blockingGet();
            handleDeviceId(deviceId);
        }).start();
    }

    private void initFlurry(@NonNull Context context) {
        // Initialize Flurry.
        if (getResources().getBoolean(R.bool.flurry_enabled)) {
            String flurryKey = getResources().getString(R.string.flurry_key);
            // An empty flurry_key skips Flurry even when flurry_enabled is true.
            if (!TextUtils.isEmpty(flurryKey)) {
                // A visit that returns within 10000 ms (10 seconds) continues the previous Flurry
                // session instead of starting a new one.
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withCaptureUncaughtExceptions(true)
                        .withContinueSessionMillis(10000)
                        .withLogLevel(2)
                        .build(this, flurryKey);
            }
        }
    }

    @NonNull
    public InstabugConfig getAppComponent() {
        // Throws NullPointerException if called before onCreate has built appComponent.
        Preconditions.checkNotNull(appComponent);
        return appComponent;
    }

    private void initCrashlytics(@NonNull Context context) {
        // disabled(false) keeps Crashlytics reporting on in every build.
        Fabric.with(context,
                new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder()
                                .disabled(false)
                        .build())
                        .build());
    }

    private void handleDeviceId(@NonNull DeviceId deviceId) {
        Log.i(logTag, "DeviceId: " + deviceId.getUnderlyingValue());
        Crashlytics.setUserIdentifier(deviceId.getUnderlyingValue());
        if (getResources().getBoolean(R.bool.flurry_enabled)) {
            FlurryAgent.setUserId(deviceId.getUnderlyingValue());
        }
        if (appComponent.isEnabled()) {
            appComponent.identifyUser(deviceId);
        }
    }
}
