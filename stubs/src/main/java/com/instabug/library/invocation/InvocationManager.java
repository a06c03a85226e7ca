// Stand-in for the Instabug SDK (not served here): which invocation events are on (as set through
// BugReporting), which trigger last invoked the reporter, and the two-finger swipe to the left,
// detected from the touches handed to it, which opens the reporter when that event is on; the
// options offered when it is invoked, and where the floating button is placed.
package com.instabug.library.invocation;

import android.view.MotionEvent;

import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;

import com.instabug.library.core.plugin.PluginPromptOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class InvocationManager {
    /** How far (px) both fingers must travel left for a swipe. */
    private static final float SWIPE_DISTANCE = 200f;

    private static InvocationManager instance;

    private Object lastUsedInvoker;
    private float startX0;
    private float startX1;
    private boolean tracking;
    private final InvocationSettings currentInvocationSettings = new InvocationSettings();
    private final List<PluginPromptOption> promptOptions = new ArrayList<>();

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public Set<InstabugInvocationEvent> getCurrentInstabugInvocationEvents() {
        return BugReporting.getInvocationEvents();
    }

    public InvocationSettings getCurrentInvocationSettings() {
        return currentInvocationSettings;
    }

    /** Offers an option (report a bug, send feedback, ...) when the reporter is invoked. */
    public synchronized void addPromptOption(PluginPromptOption option) {
        promptOptions.add(option);
    }

    /** The options offered, in the order they were added. */
    public synchronized List<PluginPromptOption> getAvailablePromptOptions() {
        return new ArrayList<>(promptOptions);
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
