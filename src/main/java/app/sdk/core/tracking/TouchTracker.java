/*
 * Routes each window touch event. When Instabug is enabled, the event goes to the
 * InvocationManager if the two-finger-swipe-left invocation is configured, and is then recorded
 * through InstabugInternalTrackingDelegate together with the activity it came from.
 */
package app.sdk.core.tracking;

import android.app.Activity;
import android.view.MotionEvent;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.InstabugSDKLogger;

public class TouchTracker {

    public static void handleTouchEvent(MotionEvent event, Activity motionEventActivity) {
        // With the SDK disabled, neither invocation handling nor touch tracking runs.
        if (!Instabug.isEnabled()) {
            return;
        }

        if (isTwoFingerSwipeLeftActive()) {
            InstabugSDKLogger.d(TouchTracker.class, event.toString());
            InvocationManager.getInstance().handle(event);
        }

        if (event != null) {
            InstabugInternalTrackingDelegate.getInstance().trackTouchEvent(event, motionEventActivity);
        }
    }

    public static boolean isTwoFingerSwipeLeftActive() {
        // Scans the configured invocation events in order and returns true as soon as
        // TWO_FINGER_SWIPE_LEFT is found, or false for an empty list.
        for (InstabugInvocationEvent currentEvent : InvocationManager.getInstance().getCurrentInstabugInvocationEvents()) {
            if (currentEvent == InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT)
                return true;
        }
        return false;
    }
}
