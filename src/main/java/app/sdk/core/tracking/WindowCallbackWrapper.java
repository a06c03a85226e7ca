/*
 * Wraps an existing Window.Callback so that touch events reaching a window can be tracked while
 * the window keeps its usual behaviour. Every callback is forwarded to the wrapped callback.
 * dispatchTouchEvent also passes each event and the owning activity to TouchTracker after the
 * wrapped callback has handled it. The activity is held only weakly.
 */
package app.sdk.core.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WindowCallbackWrapper implements Window.Callback {

    /**
     * This is the callback every method forwards to; only dispatchTouchEvent tests it for null.
     */
    public Window.Callback wrappedCallback;
    /**
     * The reference is weak so the wrapper does not keep the activity reachable; get() returns
     * null once the activity has been collected, and that null is passed on to TouchTracker.
     */
    public WeakReference<Activity> activityRef;

    public WindowCallbackWrapper(Window.Callback callback, Activity activity) {
        this.wrappedCallback = callback;
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Returns the original callback unchanged, so callers can reach it without going through the
     * tracking layer.
     */
    public Window.Callback getWrappedCallback() {
        return this.wrappedCallback;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return this.wrappedCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.wrappedCallback.dispatchKeyEvent(event);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.wrappedCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.wrappedCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracking runs after the wrapped callback, so the app handles the touch first; the
        // returned value is the wrapped callback's answer and is not affected by tracking.
        if (this.wrappedCallback != null) {
            boolean res = this.wrappedCallback.dispatchTouchEvent(event);
            TouchTracker.handleTouchEvent(event, activityRef.get());
            return res;
        }
        // With nothing wrapped, the touch is still tracked and is reported as not consumed.
        TouchTracker.handleTouchEvent(event, activityRef.get());
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return this.wrappedCallback.dispatchTrackballEvent(event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActionModeFinished(ActionMode mode) {
        this.wrappedCallback.onActionModeFinished(mode);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActionModeStarted(ActionMode mode) {
        this.wrappedCallback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        this.wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        this.wrappedCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return this.wrappedCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return this.wrappedCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        this.wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return this.wrappedCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return this.wrappedCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        this.wrappedCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return this.wrappedCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return this.wrappedCallback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        this.wrappedCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.wrappedCallback.onWindowFocusChanged(hasFocus);
    }

    @SuppressLint("NewApi")
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.wrappedCallback.onWindowStartingActionMode(callback);
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The SearchEvent overload forwards only on API 23 (M) and later, and returns false
        // whatever the wrapped callback answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.wrappedCallback.onSearchRequested(searchEvent);
        }
        return false;
    }
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        // Below API 23 no action mode is started and null is returned; from API 23 on, the wrapped
        // callback decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return this.wrappedCallback.onWindowStartingActionMode(callback, i);
        }
        return null;
    }
}
