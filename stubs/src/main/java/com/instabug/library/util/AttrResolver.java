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
}
