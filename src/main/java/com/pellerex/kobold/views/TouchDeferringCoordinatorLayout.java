/*
 * Acts as a CoordinatorLayout that stops claiming touches inside a screen rectangle, so the child
 * views under that area get them instead. A provider supplies the rectangle, and the layout asks
 * for it again on each intercepted event, so the area can move.
 */
package com.pellerex.kobold.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TouchDeferringCoordinatorLayout extends CoordinatorLayout {
    /**
     * The rectangle must be in raw screen coordinates, because it is compared with getRawX and
     * getRawY.
     */
    public interface TouchDefermentAreaProvider {
        Rect getTouchArea();
    }

    public TouchDefermentAreaProvider touchDefermentAreaProvider;

    public TouchDeferringCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public TouchDeferringCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDeferringCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchDefermentAreaProvider(@Nullable TouchDefermentAreaProvider touchDefermentAreaProvider) {
        this.touchDefermentAreaProvider = touchDefermentAreaProvider;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no provider set, the layout behaves as a plain CoordinatorLayout.
        if (touchDefermentAreaProvider == null) {
            return super.onInterceptTouchEvent(ev);
        }

        // Raw coordinates are relative to the screen, not to this view, and are cut to whole
        // pixels.
        final int xInt = (int)ev.getRawX();
        final int yInt = (int)ev.getRawY();

        if (xInt == 0 && yInt == 0) {
            // Touches reported at the origin are handled normally
            return super.onInterceptTouchEvent(ev);
        }

        // Rect.contains excludes the right and bottom edges, so a touch exactly on them is handled
        // normally.
        final boolean isOverPassThroughArea = touchDefermentAreaProvider.getTouchArea().contains(xInt, yInt);

        if (isOverPassThroughArea) {
            // Returning false without calling super also skips interception by the
            // CoordinatorLayout behaviours, so the event goes down to the children.
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }
}
