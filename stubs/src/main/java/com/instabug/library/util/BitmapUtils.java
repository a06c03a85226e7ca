// Stand-in for the Instabug SDK (not served here): hides the private parts of a screenshot by
// painting them black: the areas the settings mark private and any extra areas given.
package com.instabug.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.instabug.library.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Paints over the bitmap in place; an immutable bitmap is left as it is. */
    public static void maskBitmap(Bitmap bitmap, SettingsManager settings, List<Rect> extraAreas) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        List<Rect> areas = new ArrayList<>(settings.getPrivateAreas());
        if (extraAreas != null) {
            areas.addAll(extraAreas);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (Rect area : areas) {
            canvas.drawRect(area, paint);
        }
    }
}
