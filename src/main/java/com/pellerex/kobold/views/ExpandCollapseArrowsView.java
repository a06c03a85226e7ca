/*
 * Shows two arrow icons stacked vertically whose directions depend on a single expanded flag.
 * While collapsed, the top arrow points down and the bottom points up, so they face each other.
 * While expanded, they point away from each other. toggle flips the flag and then calls
 * updateArrows to redraw both icons. expand and collapse call toggle only when the state differs,
 * so repeating either call changes nothing.
 */
package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import androidx.appcompat.content.res.AppCompatResources;

import com.pellerex.kobold.R;

public final class ExpandCollapseArrowsView extends LinearLayout {

    public ImageView topArrowView;
    public ImageView bottomArrowView;
    @Nullable
    public Drawable upArrow;
    @Nullable
    public Drawable downArrow;
    /**
     * Starts false in init. Writing this field directly does not redraw the icons; only toggle and
     * init call updateArrows.
     */
    public boolean expanded;

    // region constructors

    public ExpandCollapseArrowsView(Context context) {
        super(context);
        init();
    }

    public ExpandCollapseArrowsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandCollapseArrowsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ExpandCollapseArrowsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Initialises the layout and attributes.
     */
    private void init() {
        Context context = getContext();
        expanded = false;
        // Both drawables are loaded once and then reused on every redraw. They are nullable to
        // match AppCompatResources.getDrawable, and a null simply leaves that ImageView blank.
        upArrow = AppCompatResources.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_up_24px);
        downArrow = AppCompatResources.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_down_24px);

        // build empty image views to display arrows
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topArrowView = new ImageView(getContext());
        topArrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        topArrowView.setLayoutParams(params);
        topArrowView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        bottomArrowView = new ImageView(getContext());
        bottomArrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bottomArrowView.setLayoutParams(params);
        bottomArrowView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        // add image views to self
        setOrientation(VERTICAL);
        addView(topArrowView);
        addView(bottomArrowView);

        // update arrows to display correct image
        updateArrows();
    }

    private void updateArrows() {
        if (expanded) {
            topArrowView.setImageDrawable(upArrow);
            bottomArrowView.setImageDrawable(downArrow);
        }
        else {
            topArrowView.setImageDrawable(downArrow);
            bottomArrowView.setImageDrawable(upArrow);
        }
    }

    // region public methods

    /**
     * Checks if the views are currently in an expanded state.
     * @return True if expanded. False if collapsed.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Expands the arrows view if not currently expanded.
     */
    public void expand() {
        if (!expanded) {
            toggle();
        }
    }

    /**
     * Collapses the arrows view if currently expanded.
     */
    public void collapse() {
        if (expanded) {
            toggle();
        }
    }

    /**
     * Flips the arrows view.
     */
    public void toggle() {
        // Flipping the flag and redrawing in the same step keeps the icons matching isExpanded.
        expanded = !expanded;
        updateArrows();
    }
}
