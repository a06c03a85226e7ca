/*
 * Draws a filled, anti-aliased circle of fixed radius at a movable centre in a settable colour;
 * callers place and colour it, then call draw with the canvas.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A round grip drawn on a corner of a selected shape.
 */
public class Handle {
    private static final float RADIUS = 18f;

    private final PointF center = new PointF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setCenter(PointF point) {
        // Copies the coordinates, so later changes to point do not move the handle.
        center.set(point);
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, RADIUS, paint);
    }
}
