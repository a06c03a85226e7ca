package app.sdk.core.events;

import android.view.MotionEvent;

import com.instabug.library.invocation.InvocationManager;

/**
 * Passes recorded touches on to the SDK's invocation handling (the two-finger swipe).
 */
public final class EventBridge {
    private static EventBridge instance;

    public static synchronized EventBridge getInstance() {
        if (instance == null) {
            instance = new EventBridge();
        }
        return instance;
    }

    public void handleEvent(MotionEvent event) {
        InvocationManager.getInstance().handle(event);
    }
}
