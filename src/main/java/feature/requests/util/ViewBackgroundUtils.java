package feature.requests.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Tints a view's background, keeping the background's own alpha.
 */
public class ViewBackgroundUtils {

    public static void tintBackground(View view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
