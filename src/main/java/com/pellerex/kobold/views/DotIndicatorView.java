/*
 * Draws a row of bullet characters in which one is highlighted, to mark a position among several
 * items. The frame holds a single centred TextView created in init, and setIndicator rebuilds that
 * view's text on each call. For accessibility the frame itself carries the description passed to
 * setIndicator, while the bullet text stays hidden.
 */
package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.pellerex.kobold.R;

public final class DotIndicatorView extends FrameLayout {

    public TextView label;

    /**
     * A one-character string, so each colour span below runs from 0 to BULLET.length() and covers
     * exactly one dot.
     */
    public static final String BULLET = "\u2022";

    // region constructors

    public DotIndicatorView(Context context) {
        super(context);
        init();
    }

    public DotIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DotIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Initialises the layout and child views.
     */
    private void init() {
        // the whole widget is treated as a single element for accessibility
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

        // create text view
        label = new TextView(getContext());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        label.setLayoutParams(params);
        // Hiding the label keeps screen readers on the frame's description rather than the raw
        // bullet characters.
        label.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        label.setContentDescription(null);   // in order to avoid talkback from reading out
        label.setFocusable(false);
        label.setClickable(false);
        label.setBackground(null);
        label.setGravity(Gravity.CENTER);
        // Sized in dp rather than sp, so the dots ignore the user's font-scale setting.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        addView(label);
    }

    // region public methods

    public void setIndicator(int index,
                             int size,
                             @NonNull CharSequence description) {
        // A null or empty description fails this check before any text changes, because it is the
        // only spoken output of the widget.
        Preconditions.checkArgument(!TextUtils.isEmpty(description));

        int activeColor = getResources().getColor(R.color.windowBackgroundColour);
        int inactiveColor = getResources().getColor(R.color.onWindowBackgroundColourTertiary);

        setContentDescription(description);

        // build string
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // For index 1 and size 3 the text becomes "• • • " with only the middle dot in the active
        // colour. An index outside 0..size-1 leaves every dot inactive, and a size of zero or less
        // gives empty text.
        for (int i = 0; i < size; i++) {
            Spannable bullet = new SpannableString(BULLET);
            if (index == i) {
                bullet.setSpan(new ForegroundColorSpan(activeColor), 0, BULLET.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                bullet.setSpan(new ForegroundColorSpan(inactiveColor), 0, BULLET.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder
                    .append(bullet)
                    .append(" ");
        }

        label.setText(builder);
    }
}
