/*
 * Shows a time in a horizontal row, with a small mirrored icon on the left and a single-line label
 * on the right, and recolours both for a liveness mode. Each constructor runs initAttributes,
 * which reads the text colour and size from styled attributes and builds both child views in code.
 * setLiveMode decides whether the icon shows and which colour the text uses. setLiveText and clear
 * also set or remove the whole row's spoken description, so the row is announced as one unit or
 * skipped. The tinted icon is built on first use and then reused.
 */
package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.DrawableUtils;
import app.map.DimensionUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.pellerex.kobold.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TimeWithLivenessView extends LinearLayout {
    public static final int ICON_SIZE_DP = 10;
    public ImageView icon;
    public TextView timeText;

    /**
     * Mode values passed to setLiveMode; only these five ints match a case there, and any other
     * int leaves the icon and text colour as they were.
     */
    public static final int LIVE_LATE = 0;
    public static final int LIVE_EARLY = 1;
    public static final int NOT_LIVE = 2;
    public static final int SCHEDULED = 3;
    public static final int CANCELLED = 4;

    /**
     * Kept only in source, so it marks at compile time which ints a parameter expects and has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveMode {
    }

    /**
     * Each constructor passes its arguments to the matching LinearLayout constructor and then runs
     * initAttributes, so the children exist whether the view is inflated from XML or made in code.
     */
    public TimeWithLivenessView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public TimeWithLivenessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public TimeWithLivenessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);

    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeWithLivenessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values come from the XML attributes first, then the default style attribute, then the
        // default style resource.
        TypedArray attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.TimeWithLivenessView,
                defStyleAttr,
                defStyleRes);
        // If the attribute is absent, the primary colour resource is used.
        int textColor = attributes.getColor(
                R.styleable.TimeWithLivenessView_timeWithLiveness_textColor,
                getResources().getColor(R.color.onWindowBackgroundColourPrimary));

        // Read as whole pixels; if the attribute is absent, the body-two text dimension is used.
        int textSize = attributes.getDimensionPixelSize(R.styleable.TimeWithLivenessView_timeWithLiveness_textSize,
                getResources().getDimensionPixelSize(R.dimen.textSize_bodyTwo));

        setOrientation(HORIZONTAL);

        icon = new ImageView(getContext());
        // The 10 dp size is turned into pixels for this screen, and the icon is square at that
        // size.
        int iconSize = DimensionUtils.dpToPx(getResources(), ICON_SIZE_DP);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.END | Gravity.BOTTOM;
        // A 2.5 dp bottom margin lifts the icon a little off the row's bottom edge.
        iconParams.bottomMargin = DimensionUtils.dpToPx(getResources(), 2.5f);
        icon.setLayoutParams(iconParams);
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift sideways
        // when a mode shows or hides the icon.
        icon.setVisibility(INVISIBLE);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Mirrors the icon left to right; its vertical scale stays normal.
        icon.setScaleX(-1);
        icon.setScaleY(1);

        // Accessibility stuff
        icon.setFocusableInTouchMode(false);
        // The icon is never announced on its own, because the whole view carries the description.
        icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        icon.setContentDescription(null);

        addView(icon);

        timeText = new TextView(getContext());
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.END | Gravity.BOTTOM;

        // Layout inside.
        timeText.setGravity(Gravity.END | Gravity.BOTTOM);
        timeText.setMaxLines(1);

        timeText.setLayoutParams(textParams);

        // Accessibility stuff
        timeText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        timeText.setContentDescription(null);

        timeText.setTextColor(textColor);
        // The size is already in pixels, so COMPLEX_UNIT_PX stops it being scaled a second time as
        // sp.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        addView(timeText);

        // Every attribute is read above; the TypedArray must not be used after it is recycled.
        attributes.recycle();
    }

    /**
     * Cache for the tinted icon, filled by getLiveIcon the first time a mode needs it; a drawable
     * assigned here beforehand is used instead.
     */
    @Nullable
    public Drawable liveIcon = null;

    @Nullable
    private Drawable getLiveIcon() {
        // Built once per view and shared by the three modes that show the icon.
        if (liveIcon == null) {
            liveIcon = DrawableUtils.getTintedDrawableFromAttr(getContext(),
                    R.drawable.ic_baseline_rss_feed_24px,
                    R.color.onWindowBackgroundColourLiveEarly);
        }
        return liveIcon;
    }

    public void setLiveMode(@LiveMode int newMode) {
        // LIVE_EARLY, LIVE_LATE and SCHEDULED show the same icon and differ only in text colour.
        // CANCELLED and NOT_LIVE hide the icon, using the primary and tertiary colours. Any other
        // value matches no case and changes nothing.
        switch (newMode) {
            case CANCELLED: {
                icon.setVisibility(INVISIBLE);
                timeText.setTextColor(getResources().getColor(
                        R.color.onWindowBackgroundColourPrimary));
                break;
            }
            case LIVE_EARLY: {
                icon.setImageDrawable(getLiveIcon());
                icon.setVisibility(VISIBLE);
                timeText.setTextColor(getResources().getColor(
                        R.color.onWindowBackgroundColourLiveEarly));
                break;
            }
            case LIVE_LATE: {
                icon.setImageDrawable(getLiveIcon());
                icon.setVisibility(VISIBLE);
                timeText.setTextColor(getResources().getColor(
                        R.color.onWindowBackgroundColourLiveLate));
                break;
            }
            case NOT_LIVE: {
                icon.setVisibility(INVISIBLE);
                timeText.setTextColor(getResources().getColor(
                        R.color.onWindowBackgroundColourTertiary));
                break;
            }
            case SCHEDULED: {
                icon.setImageDrawable(getLiveIcon());
                icon.setVisibility(VISIBLE);
                timeText.setTextColor(getResources().getColor(
                        R.color.onWindowBackgroundColourPrimary));
                break;
            }
        }
    }

    public void clear() {
        // Empties the text and sets NOT_LIVE, then drops the description and hides the row from
        // accessibility, so an empty row is not announced.
        timeText.setText("");
        setLiveMode(NOT_LIVE);

        this.setContentDescription(null);
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Shows a time along with decorations for whether it is live or not.
     * @param liveText the time text to show
     * @param liveDescription a spoken description of this time and liveness
     * @param mode one of the live mode constants
     */
    public void setLiveText(@NonNull String liveText, @NonNull CharSequence liveDescription, @LiveMode int mode) {
        // Both checks run before any view changes, so a rejected call leaves the previous text,
        // mode and description in place.
        Preconditions.checkArgument(!TextUtils.isEmpty(liveText));
        Preconditions.checkArgument(!TextUtils.isEmpty(liveDescription));
        setLiveMode(mode);
        timeText.setText(liveText);

        // The whole view carries the spoken description
        this.setContentDescription(liveDescription);

        // Turns accessibility back on after clear set it to NO.
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Sets the typeface used for displaying the time
     */
    public void setTypeface(@Nullable Typeface tf, int style) {
        // Changes only the time label's font; the icon is unaffected.
        timeText.setTypeface(tf, style);
    }
}
