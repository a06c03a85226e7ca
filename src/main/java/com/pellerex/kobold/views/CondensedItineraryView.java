package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.helpers.TapiHelper;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.domain.Vehicle;
import pellerex.transportapi.domain.WalkingLeg;

/**
 * Shows a condensed view of the journey in the following format:
 *      [walking icon] > [mode icon][ShortName] > end.
 *
 * ie, a journey with a single walking leg looks like [walking man icon].
 *     a journey with a bus leg looks like [orange bus icon] 101.
 */
public final class CondensedItineraryView extends HorizontalScrollView {
    /**
     * Used as the container height whenever the height spec is not EXACTLY; 40dp is 80px at
     * density 2.0.
     */
    public static final int DEFAULT_HEIGHT_DP = 40;
    public static final int WALK_ICON_RES = R.drawable.ic_baseline_directions_walk_24px;
    public static final int CHEVRON_ICON_RES = R.drawable.ic_baseline_chevron_right_24px;

    public LinearLayout container;

    // attributes
    public @ColorInt int textColor;
    /**
     * Held in scaled units, not pixels: initAttributes divides by density and addTransitLeg
     * applies it as SP.
     */
    public float textSize;
    public int modeIconMarginEnd;
    public int startMargin;
    public int endMargin;
    public int paddingStart;
    public int paddingEnd;
    public int paddingTop;
    public int paddingBottom;
    public int borderLineWidth;
    public int borderCornerRadius;
    public int chevronSize;
    public int fadingEdgeLength;

    /**
     * Read at click time by the container's listener, so it may be set or cleared after
     * construction; null means clicks are ignored.
     */
    @Nullable
    public OnClickListener clickListener;

    // region constructors

    public CondensedItineraryView(@NonNull Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public CondensedItineraryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CondensedItineraryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public CondensedItineraryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initialises the layout and attributes.
     *
     * @param context The context for this object.
     * @param attrs The input attribute set.
     */
    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // get input attributes from context
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CondensedItineraryView, defStyleAttr, defStyleRes);
        textColor = ta.getColor(
                R.styleable.CondensedItineraryView_condensedItinerary_textColor,
                getResources().getColor(R.color.onWindowBackgroundColourPrimary)
        );
        setFocusable(true);
        setClickable(true);
        startMargin = ta.getDimensionPixelSize(R.styleable.CondensedItineraryView_condensedItinerary_startMargin, 0);
        endMargin = ta.getDimensionPixelSize(R.styleable.CondensedItineraryView_condensedItinerary_endMargin, 0);
        fadingEdgeLength = ta.getDimensionPixelSize(R.styleable.CondensedItineraryView_condensedItinerary_fadingEdgeLength, 0);
        // Every read from ta must come before this, since a recycled array may not be used again.
        ta.recycle();

        // apply fading edge params
        setFadingEdgeLength(fadingEdgeLength);
        // The fading edge is the only scroll cue, as the scroll bar is turned off below.
        setHorizontalFadingEdgeEnabled(true);
        setHorizontalScrollBarEnabled(false);

        // get layout params from resource
        textSize = getResources().getDimension(R.dimen.textSize_bodyTwo) / getResources().getDisplayMetrics().density;
        chevronSize = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_chevron_dimensionsSquare);
        modeIconMarginEnd = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_modeIcon_marginEnd);
        paddingStart = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderPaddingStart);
        paddingEnd = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderPaddingEnd);
        paddingTop = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderPaddingTop);
        paddingBottom = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderPaddingBottom);
        borderLineWidth = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderLineWidth);
        borderCornerRadius = getResources().getDimensionPixelSize(R.dimen.condensedItineraryView_lineShortName_borderLineCornerRadius);

        // All leg views go into this one horizontal child, as a HorizontalScrollView may hold only
        // one direct child.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // set size of freeform container view
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);

        // add inner container to self
        addView(container);

        // Clicks land on the container and are forwarded to clickListener with the container, not
        // this view, as the view argument.
        container.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure, so the height set below is used from the next measure pass
        // onward.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only an EXACTLY spec is copied to the container; AT_MOST and UNSPECIFIED both fall back
        // to DEFAULT_HEIGHT_DP.
        if (heightMode == MeasureSpec.EXACTLY) {
            // an exact height was specified, use this for child views
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = heightSize;
            container.setLayoutParams(params);
        }
        else {
            // use default height
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = (int) dpToPx(getResources(), DEFAULT_HEIGHT_DP);
            container.setLayoutParams(params);
        }
    }

    // region public methods

    /**
     * Displays the given itinerary.
     * @param itinerary The itinerary to show.
     */
    public void setItinerary(@NonNull Itinerary itinerary) {
        // Each call rebuilds from scratch; an itinerary with no legs leaves the container empty.
        container.removeAllViews();

        int numLegs = itinerary.getLegs().size();
        int legIndex = 0;
        for (Leg leg : itinerary.getLegs()) {
            // Legs that are neither walking nor transit add no view but still advance legIndex, so
            // margins and chevrons follow list position.
            if (leg instanceof WalkingLeg) {
                addWalkingLeg(legIndex, numLegs);
            } else if (leg instanceof TransitLeg) {
                TransitLeg transitLeg = (TransitLeg) leg;
                // Optional.of rejects null, so every transit leg here must have a vehicle.
                addTransitLeg(Optional.of(transitLeg.getVehicle()), transitLeg.getLine(), legIndex, numLegs);
            }
            // Incremented before the check below, so a chevron follows every leg but the last: 3
            // legs give 2 chevrons.
            legIndex++;

            // show chevron, if not last leg
            if (legIndex < numLegs) {
                addChevron();
            }
        }
    }

    /**
     * Sets OnClickListener.
     * @param listener The listener instance of OnClickListener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Stored instead of passed to super, so clicks reach it only through the container's
        // listener.
        clickListener = listener;
    }

    /**
     * Displays a single leg of an itinerary.
     * Use this display method to show what a leg looks like individually.
     * @param leg The leg to show.
     */
    public void setSingleLeg(@Nullable Leg leg) {
        container.removeAllViews();

        // The container is cleared before the null check, so null shows nothing rather than
        // keeping old content.
        if (leg == null) {
            return;
        }

        if (leg instanceof WalkingLeg) {
            // Index 0 of 1 makes the single leg both first and last for margin purposes.
            addWalkingLeg(0, 1);
        } else if (leg instanceof TransitLeg) {
            TransitLeg transitLeg = (TransitLeg) leg;
            addTransitLeg(Optional.of(transitLeg.getVehicle()), transitLeg.getLine(), 0, 1);
        }
    }

    /**
     * Displays a line.
     * Use this display method to show what the line looks like individually.
     * @param line The line to show.
     */
    public void setLine(@NonNull Optional<Vehicle> vehicle, @Nullable Line line) {
        container.removeAllViews();

        // As in setSingleLeg, a null line leaves the view empty.
        if (line == null) {
            return;
        }

        addTransitLeg(vehicle, line, 0, 1);
    }

    // region private methods

    /**
     * Shows a graphical representation of the given transit leg.
     * The graphical representation is analogous to: [mode icon] [ShortName] > end.
     * @param line The line details to show.
     */
    private void addTransitLeg(@NonNull Optional<Vehicle> vehicle, @NonNull Line line, int legIndex, int numLegs) {
        Mode modeVal = line.getMode();

        // create views
        Context context = getContext();
        Drawable modeIcon = TapiHelper.getModeIcon(getContext(), modeVal);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
        // which ends the whole setItinerary call.
        int backgroundColorVal = Color.parseColor(line.getColour().getHexString());
        // An absent name yields empty text; the bordered box is still drawn around its padding.
        String name = TapiHelper.getVehicleOrLineName(vehicle, line).or("");

        // icon mode view
        ImageView modeIconView = new ImageView(context);
        modeIconView.setImageDrawable(modeIcon);
        LinearLayout.LayoutParams modeIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modeIconParams.gravity = Gravity.START + Gravity.CENTER_VERTICAL;
        modeIconParams.setMarginEnd(modeIconMarginEnd);
        // A transit leg that is both first and last gets both the start margin and the end spacer
        // below.
        if (legIndex == 0) {
            // if this is the first leg, show the start margin too
            modeIconParams.setMarginStart(startMargin);
        }
        modeIconView.setLayoutParams(modeIconParams);
        modeIconView.setContentDescription(getModeDescription(getContext().getResources(), modeVal));
        container.addView(modeIconView);

        // short name view
        TextView shortNameView = new TextView(context);
        shortNameView.setMaxLines(1);
        shortNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        shortNameView.setGravity(4);
        shortNameView.setText(name);
        shortNameView.setContentDescription(getResources().getString(R.string.condensedItineraryView_contentDescription_transitLegLineShortName));
        shortNameView.setTextColor(textColor);
        shortNameView.setTypeface(null, Typeface.BOLD);
        applyBorder(shortNameView, backgroundColorVal);
        LinearLayout.LayoutParams shortNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shortNameParams.gravity = Gravity.END + Gravity.CENTER_VERTICAL;
        shortNameView.setLayoutParams(shortNameParams);
        container.addView(shortNameView);

        // The end margin is added as a fixed-width spacer after the name, not as a margin on the
        // name view.
        if (legIndex == numLegs - 1) {
            // if this is the last leg, add the end margin
            View endMarginView = new View(getContext());
            endMarginView.setLayoutParams(new LinearLayout.LayoutParams(endMargin, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(endMarginView);
        }
    }

    /**
     * Adds an arrow that indicates the end of a leg.
     */
    private void addChevron() {
        ImageView chevron = new ImageView(getContext());
        chevron.setImageResource(CHEVRON_ICON_RES);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(chevronSize, chevronSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        chevron.setLayoutParams(params);
        // CENTER_CROP scales the icon to fill the chevronSize square.
        chevron.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(chevron);
    }

    /**
     * Adds a graphical representation of the given walking leg.
     * The graphical representation is analogous to: [walking icon].
     */
    private void addWalkingLeg(int legIndex, int numLegs) {
        ImageView walkIcon = new ImageView(getContext());
        walkIcon.setImageResource(WALK_ICON_RES);
        walkIcon.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams walkIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        walkIconParams.gravity = Gravity.CENTER_VERTICAL;
        // These branches are independent, so a walking leg that is both first and last (numLegs 1)
        // gets both the start and end margins.
        if (legIndex == 0) {
            // if this is the first leg, show the start margin too
            walkIconParams.setMarginStart(startMargin);
        }
        if (legIndex == numLegs - 1) {
            // if this is the last leg, add the end margin
            walkIconParams.setMarginEnd(endMargin);
        }
        walkIcon.setContentDescription(getResources().getString(R.string.condensedItineraryView_contentDescription_walkingLeg));
        walkIcon.setLayoutParams(walkIconParams);
        container.addView(walkIcon);
    }

    /**
     * Only a stroke is set, so the line colour shows as an outline; the padding keeps the text
     * clear of it and the rounded corners.
     */
    private void applyBorder(TextView textView, @ColorInt int color) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(borderCornerRadius);
        border.setStroke(borderLineWidth, color);
        textView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        textView.setBackground(border);
    }

    @NonNull
    public static CharSequence getModeDescription(@NonNull Resources resources, @NonNull Mode mode) {
        // Any Mode value without a case here gets the unknown description.
        switch (mode) {
            case Bus:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_bus);
            case LightRail:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_lightRail);
            case Subway:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_subway);
            case Rail:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_rail);
            case Ferry:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_ferry);
            case Coach:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_coach);
            case ShareTaxi:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_shareTaxi);
            default:
                return resources.getString(R.string.condensedItineraryView_contentDescription_transitLegVehicleMode_unknown);
        }
    }

    /**
     * Converts density-independent pixels to real pixels.
     * @param res The resources to use.
     * @param dp The value to convert to pixels.
     * @return The input value in pixels.
     */
    public float dpToPx(Resources res, float dp) {
        // For example, DEFAULT_HEIGHT_DP of 40 at density 1.5 returns 60.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
