/*
 * Base for annotation shapes drawn on a canvas. Each shape keeps a stroke paint, a guide paint and
 * a selection flag, and callers pass it two ShapeRects: bounds for the current edit and
 * renderBounds for the committed geometry. In the subclasses shown, moveBy writes renderBounds
 * plus an offset into bounds, and resize copies bounds back into renderBounds. renderBounds
 * therefore acts as the origin of a drag until resize commits it.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.ColorInt;

import java.io.Serializable;

public abstract class AnnotationShape implements Serializable {
    public final Paint guidePaint;
    public boolean selected = false;
    /**
     * Colour, stroke style, width and round cap are set once by the constructor; most subclasses
     * stroke their outline with it and tint handles from its colour.
     */
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnnotationShape(@ColorInt int color, float scaledStrokeWidth) {
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(scaledStrokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent black
        guidePaint.setColor(Integer.MIN_VALUE);
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public boolean getSelected() {
        return selected;
    }

    public abstract boolean contains(PointF point, ShapeRect bounds);

    /**
     * Handle i is centred on corner i of bounds.corners() and tinted with the stroke colour, so
     * the handles array must not be longer than the corner array.
     */
    public void drawHandles(Canvas canvas, ShapeRect bounds, Handle[] handles) {
        int strokeColor = strokePaint.getColor();
        PointF[] corners = bounds.corners();
        for (int i = 0; i < handles.length; i++) {
            handles[i].setCenter(corners[i]);
            handles[i].setColor(strokeColor);
            handles[i].draw(canvas);
        }
    }

    public abstract void draw(Canvas canvas, ShapeRect bounds, ShapeRect renderBounds);

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract void moveBy(ShapeRect bounds, ShapeRect renderBounds, int dx, int dy);

    public abstract void resize(ShapeRect bounds, ShapeRect renderBounds, boolean reverse);

    public abstract Path buildPath(ShapeRect rect);

    public abstract void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft);

}
