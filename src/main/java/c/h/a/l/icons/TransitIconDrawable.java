/*
 * Draws a square transit badge from three nested, centred layers: a white rounded square with a
 * soft drop shadow, a smaller rounded square in the caller's colour, and a white icon chosen by
 * icon type. The constructor validates its arguments, picks and tints the icon, works out all
 * layer sizes and sets up both paints once, so draw only translates the canvas and paints. The
 * drawable reports the full size as its intrinsic and minimum dimensions, so bitmap conversion
 * includes the shadow margin.
 */
package c.h.a.l.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import app.map.DrawableUtils;

import com.pellerex.algoa.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TransitIconDrawable extends Drawable {

    @SuppressWarnings("WeakerAccess")
    public static final int ICON_NONE = -1;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_BUS = 0;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_SHARE_TAXI = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_RAIL = 2;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_WALK = 3;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_SUBWAY = 4;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_FERRY = 5;
    @SuppressWarnings("WeakerAccess")
    public static final int ICON_LIGHT_RAIL = 6;

    /**
     * Restricts int parameters to the ICON_ constants so lint flags arbitrary integers passed as
     * icon types.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({
            ICON_NONE,
            ICON_BUS,
                    ICON_SHARE_TAXI,
                    ICON_RAIL,
                    ICON_WALK,
                    ICON_SUBWAY,
                    ICON_FERRY,
                    ICON_LIGHT_RAIL
    })

    public @interface IconType {

    }

    public final int size;
    /**
     * outerSize, innerSize and iconSize are the white, coloured and icon layers, each smaller than
     * the one that contains it.
     */
    public final int outerSize;
    public final int innerSize;
    public final int iconSize;
    public final float shadowRadius;

    public final Drawable icon;

    public final Paint shadowPaint = new Paint();
    public final Paint circlePaint = new Paint();

    public TransitIconDrawable(@NonNull final Context context, @IconType int iconType, int size, @ColorInt int color) throws NullPointerException {
        Preconditions.checkNotNull(context);
        // Throws IllegalArgumentException for a type outside ICON_NONE to ICON_LIGHT_RAIL or for a
        // size of zero or less.
        Preconditions.checkArgument(iconType >= ICON_NONE && iconType <= ICON_LIGHT_RAIL);
        Preconditions.checkArgument(size > 0);

        this.size = size;

        int iconResourceId;
        switch (iconType) {
            case ICON_BUS:
                iconResourceId = R.drawable.ic_baseline_directions_bus_24px;
                break;
            case ICON_WALK:
                iconResourceId = R.drawable.ic_baseline_directions_walk_24px;
                break;
            case ICON_SHARE_TAXI:
                iconResourceId = R.drawable.ic_baseline_airport_shuttle_24px;
                break;
            case ICON_RAIL:
                iconResourceId = R.drawable.ic_baseline_train_24px;
                break;
            case ICON_SUBWAY:
                iconResourceId = R.drawable.ic_baseline_subway_24px;
                break;
            case ICON_FERRY:
                iconResourceId = R.drawable.ic_baseline_directions_boat_24px;
                break;
            case ICON_LIGHT_RAIL:
                iconResourceId = R.drawable.ic_baseline_tram_24px;
                break;
            case ICON_NONE:
                //fall through
            default:
                // ICON_NONE and any unlisted value both fall back to the generic commute icon.
                iconResourceId = R.drawable.ic_baseline_commute_24px;
                break;
        }

        // Each nested layer is 22/26 the size of the one around it
        this.outerSize = Math.round(this.size * 22F/26F);
        // With size 48, outerSize is round(40.62) = 41, innerSize is round(34.69) = 35 and
        // iconSize is round(29.62) = 30.
        this.innerSize = Math.round(this.outerSize * 22F/26F);
        this.iconSize = Math.round(this.innerSize * 22F/26F);

        // Tinting white keeps the icon readable on top of the coloured layer whatever colour was
        // passed in.
        icon = DrawableUtils.getTintedDrawable(context, iconResourceId, Color.WHITE);

        // Stops construction with a NullPointerException if the tinted drawable could not be
        // loaded.
        Preconditions.checkNotNull(icon, new NullPointerException("Error parsing Vector!"));

        //noinspection ConstantConditions
        icon.setBounds(0, 0, iconSize, iconSize);

        // The shadow radius also serves as the corner radius of both rounded squares in draw.
        shadowRadius = dpToPx(4);

        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        // A translucent black shadow with no offset draws an even glow around the white square.
        shadowPaint.setShadowLayer(shadowRadius, 0F, 0F, Color.argb(85, 0, 0, 0));

        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);

    }

    private int dpToPx(float dp) {
        // Uses the system display metrics, not the Context's. At 480 dpi, 4 dp gives round(4 × 3)
        // = 12 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160F));
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners, the shadow and the margin around the layers
        // leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The translations below add up, so save and restore keep them from leaking into later
        // drawing on the caller's canvas.
        canvas.save();

        // Each offset centres a layer inside the previous one. For size 48 the offsets are 3.5, 3
        // and 2.5, so the icon's top-left lands at 9 px.
        float outerOffset = (size - outerSize)/2F;
        canvas.translate(outerOffset, outerOffset);
        canvas.drawRoundRect(new RectF(0, 0, outerSize, outerSize), shadowRadius, shadowRadius, shadowPaint);

        float innerOffset = (outerSize - innerSize)/2F;
        canvas.translate(innerOffset, innerOffset);
        canvas.drawRoundRect(new RectF(0, 0, innerSize, innerSize), shadowRadius, shadowRadius, circlePaint);

        float iconOffset = (innerSize - iconSize) / 2F;
        canvas.translate(iconOffset, iconOffset);
        // The icon draws at its bounds, set to iconSize in the constructor, from the canvas origin
        // after the three translations.
        icon.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // The full size, including the shadow margin, is reported everywhere so converting the
        // drawable to a bitmap leaves room for the shadow.
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getMinimumWidth() {
        return size;
    }

    @Override
    public int getMinimumHeight() {
        return size;
    }

}
