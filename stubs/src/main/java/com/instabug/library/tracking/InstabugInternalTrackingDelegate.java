// Stand-in for the Instabug SDK (not served here): follows the screen the user is on. The activity
// of the latest tracked touch is the current one; taps and fragment lifecycle changes are logged
// as the user's steps.
package com.instabug.library.tracking;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class InstabugInternalTrackingDelegate {
    private static InstabugInternalTrackingDelegate instance;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static synchronized InstabugInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new InstabugInternalTrackingDelegate();
        }
        return instance;
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The activity a report would be taken from: the current one. */
    public synchronized Activity getTargetActivity() {
        return currentActivity.get();
    }

    public synchronized void trackTouchEvent(MotionEvent event, Activity activity) {
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.d("InstabugSteps", "tap in " + (activity == null ? "unknown" : activity.getClass().getSimpleName()));
        }
    }

    public void onFragmentAttached(Fragment fragment) {
        step("attached", fragment);
    }

    public void onFragmentDetached(Fragment fragment) {
        step("detached", fragment);
    }

    public void onFragmentPaused(Fragment fragment) {
        step("paused", fragment);
    }

    public void onFragmentResumed(Fragment fragment) {
        step("resumed", fragment);
    }

    public void onFragmentStarted(Fragment fragment) {
        step("started", fragment);
    }

    public void onFragmentStopped(Fragment fragment) {
        step("stopped", fragment);
    }

    public void onFragmentViewCreated(Fragment fragment) {
        step("view created", fragment);
    }

    private void step(String change, Fragment fragment) {
        Log.d("InstabugSteps", fragment.getClass().getSimpleName() + " " + change);
    }
}
