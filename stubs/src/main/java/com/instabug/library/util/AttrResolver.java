// Stand-in for the Instabug SDK (not served here): colours from the current theme.
package com.instabug.library.util;

import android.content.Context;
import android.util.TypedValue;

public final class AttrResolver {
    private AttrResolver() {
    }

    /** The theme's window background colour. */
    public static int getBackgroundColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    /** The colour the theme gives the attribute; 0 when the theme does not set it. */
    public static int resolveAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }
}
