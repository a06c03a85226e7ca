// Stand-in for the Instabug SDK (not served here): tints a drawable with the SDK's primary colour.
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.instabug.library.Instabug;

public final class Colorizer {
    private Colorizer() {
    }

    /** A tinted copy; the drawable given is left as it is. Null stays null. */
    public static Drawable getPrimaryColorTintedDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(Instabug.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
