package lib.feedback.survey.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a GestureDetector's gestures into taps, double taps, long presses and horizontal swipes.
 * A fling counts as a swipe when it goes further sideways than up or down, by at least
 * SWIPE_DISTANCE px at SWIPE_VELOCITY px/s.
 */
public class GestureAdapter extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    public interface GestureCallbacks {
        void onTap();

        void onDoubleTap();

        void onLongPress();

        void onSwipeLeft();

        void onSwipeRight();
    }

    private final GestureCallbacks callbacks;

    public GestureAdapter(GestureCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        callbacks.onTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        callbacks.onDoubleTap();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        callbacks.onLongPress();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
            return false;
        }
        if (dx < 0) {
            callbacks.onSwipeLeft();
        } else {
            callbacks.onSwipeRight();
        }
        return true;
    }
}
