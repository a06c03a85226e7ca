/*
 * Shows a draggable round button over the current activity and calls the listener when it is
 * tapped. show() builds a full-screen container holding the button and adds it to the activity's
 * decor view, while hide() and onClick detach it. The outer fields buttonX, buttonY and
 * layoutParams hold the button's position and are shared with the inner DraggableButton: its
 * placeAt writes them as margins, and its AnimationRunner posts frames on the main looper to slide
 * the button to an edge. When layoutParams survives a rebuild, the old position is rescaled to the
 * new screen, whereas refresh() clears it so the configured edge and offset apply again.
 */
package app.invocation.triggers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugState;
import com.instabug.library.R;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.util.InstabugFloatingButtonEdge;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import invocation.prompt.InvokeListener;

/**
 * Floating button invocation mode.
 */
public class FloatingButtonManager implements View.OnClickListener, FloatingController<Void> {

    /**
     * Re-read from the activity's resources on every addToActivity; density scales the button size
     * and the landscape margin, and orientation is checked in placeAt.
     */
    public float density;
    public int orientation;
    
    public InvokeListener callback;
    public ButtonContainer container;

    /**
     * 56 dp in pixels, truncated; for example density 2.0 gives 112.
     */
    public int buttonSize;
    /**
     * The app's display size in pixels; realWidth and realHeight come from getRealMetrics on API
     * 17 and above and stay 0 below it.
     */
    public int screenHeight = 0;
    public int screenWidth;
    /**
     * Top-left position of the button in pixels, the values placeAt mirrors into the margins.
     */
    public int buttonX;
    public int buttonY = 0;
	public int realHeight = 0;
    public int realWidth = 0;
    /**
     * Kept in sync by DraggableButton.setLayoutParams; null makes the next addToActivity use the
     * configured edge and vertical offset.
     */
    public FrameLayout.LayoutParams layoutParams;

    public FloatingButtonManager(InvokeListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        removeView();
        // The button is removed before the listener runs, so it is gone while the invocation UI
        // opens. Recorded before invoking, as the shake and swipe triggers do.
        InvocationManager.getInstance().setLastUsedInvoker(this);
        callback.invoke();
    }

    /**
     * Does nothing when no container was built or it is already detached, so repeated hide calls
     * are no-ops.
     */
    private void removeView() {
        if (container != null) {
            if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }

    /**
     * Clearing layoutParams sends the rebuilt button back to the configured edge instead of a
     * rescaled last position.
     */
    public void refresh() {
        if (Instabug.getState() == InstabugState.ENABLED) {
            hide();
            layoutParams = null;
            show();
        } else {
            removeView();
        }
    }

    @Override
    public void show() {
        // get the current activity
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // With no tracked activity nothing is added and the old container reference is kept.
        if (activity != null) {
            addToActivity(activity);
        }
    }

    @Override
    public void hide() {
        removeView();
    }

    @SuppressWarnings("deprecation")
    private void addToActivity(Activity activity) {
        // Each call builds a new container and button; the field then refers to the new container.
        container = new ButtonContainer(Instabug.getApplicationContext());
        orientation = activity.getResources().getConfiguration().orientation;
        density = activity.getResources().getDisplayMetrics().density;

        DisplayMetrics realMetrics = new DisplayMetrics();
        // The previous sizes are kept so the else branch can rescale the stored position from the
        // old screen to the new one.
        int oldScreenWidth = screenWidth;
        int oldScreenHeight = screenHeight;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (Build.VERSION.SDK_INT >= 17) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            realHeight = realMetrics.heightPixels;
            realWidth = realMetrics.widthPixels;
        }

        buttonSize = (int) (56 * density);

        DraggableButton button = new DraggableButton(activity);
        ShapeDrawable btnBackground;
        ShapeDrawable transparentCircle;
        LayerDrawable layers;
        
        btnBackground = new ShapeDrawable(new OvalShape());
        transparentCircle = new ShapeDrawable(new OvalShape());

        btnBackground.getPaint().setColor(Instabug.getPrimaryColor());
        transparentCircle.getPaint().setColor(Instabug.getPrimaryColor());

        Drawable drawables[] = {btnBackground, transparentCircle};
        layers = new LayerDrawable(drawables);
        // The second layer is inset 2 px on every side, so it is drawn as a slightly smaller
        // circle in the same primary color over the first.
        layers.setLayerInset(0, 0, 0, 0, 0);
        layers.setLayerInset(1, 2,2,2,2);

        button.setBackgroundDrawable(layers);
        Drawable floatingIcon = activity.getResources().getDrawable(R.drawable.instabug_ic_floating_btn);
        assert floatingIcon != null;
        button.setImageDrawable(floatingIcon);
        button.setScaleType(ImageButton.ScaleType.CENTER);

        if (layoutParams == null) {
            if (InvocationManager.getInstance().getCurrentInvocationSettings().getFloatingButtonParams().edge == InstabugFloatingButtonEdge.LEFT) {
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.TOP);
                button.setLayoutParams(layoutParams);
                button.placeAt(-10, InvocationManager.getInstance().getCurrentInvocationSettings().getFloatingButtonParams().verticalOffset);
            } else {
                // With right gravity, FrameLayout places the view by rightMargin; x = screenWidth
                // + 10 gives rightMargin -10, pushing the button 10 px past the right edge, as
                // leftMargin -10 does on the left.
                layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.TOP);
                button.setLayoutParams(layoutParams);
                button.placeAt(screenWidth + 10, InvocationManager.getInstance().getCurrentInvocationSettings().getFloatingButtonParams().verticalOffset);
            }
        } else {
            // Proportional rescale; for example buttonX 300 on width 1080 moving to width 1920
            // gives 300*1920/1080 = 533.3, rounded to 533.
            final float pctX = (float) (buttonX * screenWidth) / oldScreenWidth;
            final float pctY = (float) (buttonY * screenHeight) / oldScreenHeight;

            buttonX = Math.round(pctX);
            buttonY = Math.round(pctY);

            layoutParams.leftMargin = buttonX;
            layoutParams.rightMargin = screenWidth - buttonX;
            layoutParams.topMargin = buttonY;
            layoutParams.bottomMargin = screenHeight - buttonY;
            button.setLayoutParams(layoutParams);
            // Margins are set directly here, and snapToEdge then animates the button from the
            // rescaled point to an edge.
            button.snapToEdge();
        }

        // onTouchEvent consumes every event and calls performClick for short taps, which reaches
        // this listener.
        button.setOnClickListener(this);

        button.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);

        container.addView(button);

        // The container fills the decor view, so the button's margins are measured against the
        // whole window.
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class ButtonContainer extends FrameLayout {

        public ButtonContainer(Context context) {
            super(context);
        }

    }

    public static class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A fling counts only when horizontal travel is under 90 px and downward travel is
            // over 90 px; for example dx 20 and dy 150 returns true, which makes onTouchEvent snap
            // instead of dragging.
            return (Math.abs(event2.getX() - event1.getX()) < 90 && (event2.getY() - event1.getY()) > 90);
        }
    }

    public static class FloatingButtonParams{
        public InstabugFloatingButtonEdge edge = InstabugFloatingButtonEdge.RIGHT;
        /**
         * Used as the button's initial buttonY in pixels when placed on its edge.
         */
        public int verticalOffset = 250;
    }

    public class DraggableButton extends ImageButton {

        /**
         * Raw screen coordinates of the previous non-fling event, so each MOVE delta is relative
         * to the event just before it.
         */
        public float lastTouchX;
        public float lastTouchY;
        public boolean dragging = false;
        public GestureDetector gestureDetector;
        public boolean gestureEnabled = true;
        public long downTime;
        public AnimationRunner animator;

        public DraggableButton(final Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new FlingListener());
            animator = new AnimationRunner();
            setId(R.id.instabug_floating_button);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When a fling is detected the event skips the drag handling and lastTouchX/Y are not
            // updated.
            boolean gestureDetect = false;
            if (gestureEnabled) {
                gestureDetect = gestureDetector.onTouchEvent(event);
            }
            if (gestureDetect) {
                snapToEdge();
            } else {
                final float x = event.getRawX();
                final float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        // Stops any pending snap frames so they do not move the button under the
                        // finger.
                        animator.cancel();
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            final float diffX = x - lastTouchX;
                            final float diffY = y - lastTouchY;
                            drag(diffX, diffY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example down at 1000 ms and up at 1150 ms is a click; a 300 ms press
                        // only ends the drag and snaps.
                        if (System.currentTimeMillis() - downTime < 200) {
                            performClick();
                        }
                        dragging = false;
                        snapToEdge();
                        break;
                }

                lastTouchX = x;
                lastTouchY = y;
            }

            // Returning true keeps the whole gesture sequence coming to this view.
            return true;
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // The cast means only FrameLayout.LayoutParams may be passed here.
            layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }

        /**
         * Target x depends on the configured edge and which half holds buttonX; for the LEFT edge,
         * width 1080 and size 112, buttonX 700 gives 1080-112+10 = 978 and buttonX 200 gives -10.
         * y is pulled up only near the bottom: height 1920 and buttonY 1850 > 1808 gives 1920-224
         * = 1696.
         */
        private void snapToEdge() {
            float newX;
            if (InvocationManager.getInstance().getCurrentInvocationSettings().getFloatingButtonParams().edge == InstabugFloatingButtonEdge.LEFT) {
                if (buttonX >= screenWidth / 2.0f) {
                    newX = screenWidth - buttonSize + 10;
                } else {
                    newX = -10;
                }
            } else {
                if (buttonX >= screenWidth / 2.0f) {
                    newX = screenWidth + 10;
                } else {
                    newX = buttonSize - 10;
                }
            }
            float newY = buttonY > screenHeight - buttonSize ? screenHeight - buttonSize * 2 : buttonY;
            animator.start(newX, newY);
        }

        /**
         * Both left/right and top/bottom margins are written so the position holds under either
         * left or right gravity.
         */
        public void placeAt(int x, int y) {
            buttonX = x;
            buttonY = y;
            layoutParams.leftMargin = 0 + buttonX;

            layoutParams.rightMargin = screenWidth - buttonX;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, when the real width exceeds the app width, 48 dp is added to
                // rightMargin; density 3 adds 144 px.
                if (realWidth > screenWidth) {
                    layoutParams.rightMargin += (48 * density);
                }
            }
            layoutParams.topMargin = 0 + buttonY;
            layoutParams.bottomMargin = screenHeight - buttonY;
            this.setLayoutParams(layoutParams);
        }

        public void drag(float diffX, float diffY) {
            // Moves that would put y at 50 px or less are dropped; x has no limit.
            if (buttonY+diffY > 50) {
                placeAt((int) (buttonX + diffX), (int) (buttonY + diffY));
            }
            if (gestureEnabled && !dragging) {
                if (Math.abs(layoutParams.rightMargin) < 50 && Math.abs(layoutParams.topMargin - getContext().getResources().getDisplayMetrics().heightPixels / 2) < 250) {
                    snapToEdge();
                }
            }
        }

        /**
         * Each frame moves the button the elapsed fraction of the remaining distance from its
         * current position, so it slows as it nears the target.
         */
        public class AnimationRunner implements Runnable {

            public float targetX;
            public float targetY;
            public Handler handler;
            public long startTime;

            public AnimationRunner() {
                // Frames run on the main thread, where placeAt can change layout.
                handler = new Handler(Looper.getMainLooper());
            }

            private void start(float targetX, float targetY) {
                this.targetX = targetX;
                this.targetY = targetY;
                startTime = System.currentTimeMillis();
                handler.post(this);
            }

            private void cancel() {
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                // Once the button is detached no further frames are posted.
                if (getParent() != null) {
                    final int duration = 400;
                    // Progress is elapsed time over 400 ms capped at 1; at 100 ms it is 0.25,
                    // moving buttonX 0 toward 400 to 100, and at 1 the button lands on the target.
                    float progress = Math.min(1, (float) (System.currentTimeMillis() - startTime) / duration);
                    placeAt((int) (buttonX + (targetX - buttonX) * progress), (int) (buttonY + (targetY - buttonY) * progress));
                    if (progress < 1) {
                        handler.post(this);
                    }
                }
            }
        }
    }

}
