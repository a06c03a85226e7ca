package com.pellerex.kobold;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

import com.pellerex.kobold.service.LocationUpdateService;
import com.pellerex.kobold.service.ObreRioForegroundService;

/**
 * Starts the app as Android does: the application the manifest names (KoboldApp) is already
 * created by Robolectric; the launcher activity is looked up from the manifest and taken through
 * create, start, resume and onto the screen, then the main thread runs what it has queued. As
 * Android would, binding the live directions service connects to that service's own binder, and
 * unbinding it doesn't call the connection's onServiceDisconnected.
 */
public final class AppStart {
    /** The live directions service that launch() binds. */
    public static ObreRioForegroundService liveDirections;

    private static LocationUpdateService location;

    private AppStart() {
    }

    public static MainActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ObreRioForegroundService.class);
        ObreRioForegroundService service = Robolectric.buildService(ObreRioForegroundService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObreRioForegroundService.class), service.onBind(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        liveDirections = service;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) activity;
    }

    /**
     * Location is on and the app may use it; the location service binds to its own binder, as on
     * Android. Call before launch().
     */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent bind = new Intent(app, LocationUpdateService.class);
        location = Robolectric.buildService(LocationUpdateService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, LocationUpdateService.class), location.onBind(bind));
    }

    /**
     * A GPS fix at the given place, once the screen shown has been resumed a moment (when location
     * updates start) and the location service the app started runs: Android runs a started
     * service, Robolectric only records the start.
     */
    public static void locate(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (LocationUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                location.onStartCommand(started, 0, 1);
            }
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** The device was last seen at latitude, longitude: the place the app kept from an earlier run. */
    public static void lastSeen(double latitude, double longitude) {
        Location seen = new Location("saved");
        seen.setLatitude(latitude);
        seen.setLongitude(longitude);
        AppPreferences.setLastKnownLocation(seen);
    }

    /** Clicks the nearest view from view up that takes clicks (the row or button holding it), as a tap would. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Runs what the main thread has queued, e.g. after a click that navigates. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run and its clock move on, while servers answer, until done holds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * One finger dragged over view from one point to another (pixels of view), its touches reaching
     * the window as a finger's do.
     */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16L, action,
                    at[0] + fromX + (toX - fromX) * f, at[1] + fromY + (toY - fromY) * f, 0));
        }
        idle();
    }

    /** Whether view is shown and at least in part on the screen, so a user can see it. */
    public static boolean seen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Draws the activity's window as it shows and writes the picture to file (a PNG). */
    public static Bitmap picture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The shown TextView under view whose text is text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
