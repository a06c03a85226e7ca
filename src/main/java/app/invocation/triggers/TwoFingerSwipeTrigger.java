/*
 * Turns a two-finger leftward fling into an invocation. onTouchEvent filters touch events before
 * they reach a gesture detector. The fling callback invokes the listener only if a move with two
 * or more pointers was seen since the last fling. The detector exists only between start and stop,
 * so events outside that window are dropped.
 */
package app.invocation.triggers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import invocation.prompt.InvokeListener;

import androidx.core.view.GestureDetectorCompat;

import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.util.InstabugSDKLogger;

public class TwoFingerSwipeTrigger implements FloatingController<MotionEvent> {
    /**
     * A multi-pointer move sets this flag, and every fling resets it, whether or not it invoked.
     */
    public boolean twoFingerGesture = false;
    public GestureDetectorCompat gestureDetector;
    public Context context;
    public InvokeListener invocationListener;
    public SwipeListener swipeListener;

    public TwoFingerSwipeTrigger(Context context, InvokeListener invocationListener) {
        this.context = context;
        this.invocationListener = invocationListener;
    }

    @Override
    public void stop() {
        swipeListener = null;
        gestureDetector = null;
    }

    @Override
    public void start() {
        swipeListener = new SwipeListener();
        gestureDetector = new GestureDetectorCompat(context, swipeListener);
    }

    public void onTouchEvent(MotionEvent event) {

        if (gestureDetector == null) {
            return;
        }

        // Masking strips the pointer-index bits, so the action compares correctly with
        // ACTION_MOVE.
        int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // Single-finger moves are withheld from the detector. Down and up events still pass
            // through.
            if (event.getPointerCount() < 2) {
                return;
            }
            twoFingerGesture = true;
        }
        gestureDetector.onTouchEvent(event);
    }

    public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            boolean leftSwipe = isLeftSwipe(motionEvent1, motionEvent2);
            if (leftSwipe && twoFingerGesture) {
                InstabugSDKLogger.d(this, "Two fingers swiped left, invoking SDK");
                InvocationManager.getInstance().setLastUsedInvoker(TwoFingerSwipeTrigger.this);
                invocationListener.invoke();
            }
            twoFingerGesture = false;
            // Returning false leaves the fling unconsumed.
            return false;
        }
    }

    /**
     * A swipe counts as left when the leftward x distance is at least the vertical distance. From
     * (300, 100) to (100, 250) it moves 200 left and 150 vertically, so it counts; ending at (100,
     * 350) moves 250 vertically, so it does not. A null event returns false.
     */
    private boolean isLeftSwipe(MotionEvent motionEvent1, MotionEvent motionEvent2) {
        if (motionEvent1 == null || motionEvent2 == null)
            return false;

        return motionEvent1.getX() > motionEvent2.getX() && (motionEvent1.getX() - motionEvent2.getX()) >= Math.abs(motionEvent1.getY() - motionEvent2.getY());
    }
}
