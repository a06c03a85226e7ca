// Stand-in for the Instabug SDK (not served here): which invocation events are on (as set through
// BugReporting), which trigger last invoked the reporter, and the two-finger swipe to the left,
// detected from the touches handed to it, which opens the reporter when that event is on.
package com.instabug.library.invocation;

import android.view.MotionEvent;

import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;

import java.util.Set;

public final class InvocationManager {
    /** How far (px) both fingers must travel left for a swipe. */
    private static final float SWIPE_DISTANCE = 200f;

    private static InvocationManager instance;

    private Object lastUsedInvoker;
    private float startX0;
    private float startX1;
    private boolean tracking;

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public Set<InstabugInvocationEvent> getCurrentInstabugInvocationEvents() {
        return BugReporting.getInvocationEvents();
    }

    public synchronized Object getLastUsedInvoker() {
        return lastUsedInvoker;
    }

    public synchronized void setLastUsedInvoker(Object invoker) {
        lastUsedInvoker = invoker;
    }

    public synchronized void handle(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startX0 = event.getX(0);
                    startX1 = event.getX(1);
                    tracking = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() == 2
                        && startX0 - event.getX(0) > SWIPE_DISTANCE && startX1 - event.getX(1) > SWIPE_DISTANCE) {
                    tracking = false;
                    if (getCurrentInstabugInvocationEvents().contains(InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT)) {
                        Instabug.show();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }
}
