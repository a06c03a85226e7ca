package app.map;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.google.common.base.Preconditions;

/**
 * Helper class used to determine pixel dimensions for density-independent values.
 *
 */

public final class DimensionUtils
{
    /**
     * Given a pixel density-independent value, convert it to pixels
     * supported by the current display's resolution.
     *
     * @param dp The density-independent value to convert.
     *
     * @return An integer value describing the density-independent value as it was
     * converted to pixels.
     */
    @Px
    public static int dpToPx(@NonNull Resources res, float dp)
    {
        Preconditions.checkNotNull(res);
        // The cast truncates toward zero. For example, 10.5 dp at density 1.5 gives 15.75 px,
        // which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Given a scalable pixel value, convert it to pixels supported by the
     * current display's resolution.
     *
     * @param sp The scalable-pixel value to convert.
     *
     * @return An integer value describing the scalable-pixel value as it was converted
     * to pixels.
     */
    @Px
    public static int spToPx(@NonNull Resources res, float sp)
    {
        Preconditions.checkNotNull(res);
        // SP also scales with the user's font size setting. The result truncates like dpToPx.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }
}
