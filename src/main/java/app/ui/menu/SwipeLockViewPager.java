/*
 * A ViewPager that ignores all touch input while swipeLocked is true, which is the default, so
 * pages can then change only from code. setAllowPageSwipesOnTouch(true) unlocks normal dragging.
 */
package app.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SwipeLockViewPager extends ViewPager {
    public boolean swipeLocked = true;

    public SwipeLockViewPager(@NonNull Context context) {
        super(context);
    }

    public SwipeLockViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeLocked() { return this.swipeLocked; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the && short-circuits before super runs, so ViewPager never sees the
        // gesture and passes it on to child views.
        return (!this.swipeLocked) && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (!this.swipeLocked) && super.onTouchEvent(ev);
    }

    public void setAllowPageSwipesOnTouch(final boolean allowSwipes) {
        this.swipeLocked = !allowSwipes;
    }
}
