// Stand-in for the Instabug SDK (not served here): colours a view's background.
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** Tints the view's background with the colour, or gives it a plain one if it has none. */
    public static void setColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackground(new ColorDrawable(color));
        } else {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
