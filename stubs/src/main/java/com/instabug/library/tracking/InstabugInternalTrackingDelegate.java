// Stand-in for the Instabug SDK (not served here): follows the screens the user is on, as the SDK
// does for the project's feedback code. Instabug.Builder.build registers it on the application:
// the activity resumed last is the current one, and the app's own screen under the SDK's screens
// (the prompt) is the target a report is taken from; each activity's window callback is wrapped
// with the project's WindowCallbackWrapper and its fragments followed by FragmentLifecycleTracker.
// A session starts (SessionStateEventBus START, after ClearCacheTask is started) as the first
// activity starts, and finishes as the last one stops. Taps and fragment changes are handed on to
// UserStepsTracker as the user's steps.
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cache.tasks.ClearCacheTask;
import app.sdk.core.tracking.FragmentLifecycleTracker;
import app.sdk.core.tracking.UserStepsTracker;
import app.sdk.core.tracking.WindowCallbackWrapper;
import app.storage.model.SessionEvents;
import app.storage.model.UserStep;

import com.instabug.library.core.eventbus.SessionStateEventBus;
import com.instabug.library.invocation.InvocationManager;

import java.lang.ref.WeakReference;

public final class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static InstabugInternalTrackingDelegate instance;

    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile WeakReference<Activity> targetActivity = new WeakReference<>(null);
    private int startedActivities;

    public static synchronized InstabugInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new InstabugInternalTrackingDelegate();
        }
        return instance;
    }

    /** Follows the application's activities from now on; no activity of it has started yet. */
    public void startTracking(Application application) {
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The activity a report would be taken from: the app's screen resumed last. */
    public Activity getTargetActivity() {
        return targetActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Window window = activity.getWindow();
        window.setCallback(new WindowCallbackWrapper(window.getCallback(), activity));
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(new FragmentLifecycleTracker(), true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            ClearCacheTask.startClearing(activity.getApplicationContext());
            SessionStateEventBus.getInstance().post(SessionEvents.SessionPhase.START);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (!activity.getClass().getName().startsWith("com.instabug.")) {
            targetActivity = new WeakReference<>(activity);
            InvocationManager.getInstance().refreshFloatingButton();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            SessionStateEventBus.getInstance().post(SessionEvents.SessionPhase.FINISH);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** A finger lifted is a tap on the innermost clickable view under it. */
    public void trackTouchEvent(MotionEvent event, Activity activity) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && activity != null) {
            View tapped = clickableViewAt(activity.getWindow().getDecorView(), (int) event.getX(), (int) event.getY());
            UserStepsTracker.getInstance().recordStep(activity.getClass().getSimpleName(),
                tapped == null ? null : name(tapped), UserStep.StepType.TAP);
        }
    }

    private static View clickableViewAt(View view, int x, int y) {
        Rect bounds = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = clickableViewAt(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** The view's resource id name, or its class name when it has none (generated ids are below 2^24). */
    private static String name(View view) {
        return view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId())
            : view.getClass().getSimpleName();
    }

    public void onFragmentAttached(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_ATTACHED);
    }

    public void onFragmentDetached(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_DETACHED);
    }

    public void onFragmentPaused(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_PAUSED);
    }

    public void onFragmentResumed(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_RESUMED);
    }

    public void onFragmentStarted(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_STARTED);
    }

    public void onFragmentStopped(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_STOPPED);
    }

    public void onFragmentViewCreated(Fragment fragment) {
        step(fragment, UserStep.StepType.FRAGMENT_VIEW_CREATED);
    }

    private void step(Fragment fragment, UserStep.StepType type) {
        UserStepsTracker.getInstance().recordStep(fragment.getClass().getSimpleName(), type);
    }
}
