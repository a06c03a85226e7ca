package lib.feedback.survey.ui.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows vertical drags on a survey page while tracking is on. Dragging the page down by more
 * than a quarter of its height closes the survey; dragging it up as far opens it again, except on
 * special (partial) pages, which can only be closed.
 */
public final class TouchTracker {

    public interface TouchListener {
        void notifyActivityCompleted();

        void showSurveyAgain();
    }

    private static boolean tracking;
    private static float downY;

    private TouchTracker() {
    }

    public static void startTracking() {
        tracking = true;
    }

    public static void stopTracking() {
        tracking = false;
    }

    /**
     * @param isSpecial   whether the page is a partial one that cannot be opened further
     * @param followsDrag whether the page moves with the finger while dragged
     */
    public static void trackTouch(View view, MotionEvent event, boolean isSpecial, boolean followsDrag,
                                  TouchListener listener) {
        if (!tracking) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (followsDrag) {
                    view.setTranslationY(Math.max(0, event.getRawY() - downY));
                }
                break;
            case MotionEvent.ACTION_UP:
                float dy = event.getRawY() - downY;
                float threshold = view.getHeight() / 4f;
                if (followsDrag) {
                    view.setTranslationY(0);
                }
                if (dy > threshold) {
                    listener.notifyActivityCompleted();
                } else if (-dy > threshold && !isSpecial) {
                    listener.showSurveyAgain();
                }
                break;
            default:
                break;
        }
    }
}
