package feature.requests.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Shows a status as a badge: its name in capitals on a rounded outline in the status colour.
 */
public class StatusBadgeStyler {

    public static void applyStyle(String status, String color, TextView badge, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(4 * density);
        outline.setStroke(Math.round(density), Color.parseColor(color));
        badge.setBackground(outline);
        badge.setText(status == null ? "" : status.toUpperCase());
    }
}
