/*
 * Ellipse variant of the rotatable rectangle. It inherits corner rotation, hit testing and corner
 * dragging, and replaces only the path those steps rebuild. Drawing strokes the path from
 * buildPath with strokePaint, and the guides outline the four corners given.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.ColorInt;

import app.mirobex.annotation.shapes.utils.DrawingUtils;

/**
 * An ellipse drawn inside the bounds. At 0, 90 and 180 it is a plain oval of the rectangle; other
 * angles use a curve through the edge midpoints of the rotated corners.
 */
public class LoopShape extends RotatableShape {
    public LoopShape(@ColorInt int strokeColor, float scaledStrokeWidth, int rotation) {
        super(strokeColor, scaledStrokeWidth, rotation);
    }


    private void drawOutline(Canvas canvas, ShapeRect bounds) {
        canvas.drawPath(buildPath(bounds), strokePaint);
    }


    @Override
    public void drawShape(Canvas canvas, ShapeRect bounds) {
        drawOutline(canvas, bounds);
    }


    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
        DrawingUtils.drawLine(canvas, topLeft, topRight, guidePaint);
        DrawingUtils.drawLine(canvas, topLeft, bottomLeft, guidePaint);
        DrawingUtils.drawLine(canvas, topRight, bottomRight, guidePaint);
        DrawingUtils.drawLine(canvas, bottomRight, bottomLeft, guidePaint);
    }

    /**
     * The rotated branch reads the ShapeRect's corner points, set by buildPath's first rotation or
     * by corner dragging; the other branch uses only the box edges.
     */
    @Override
    public void updatePath(ShapeRect bounds) {
        path.reset();
        if (rotation != 0 && rotation != 180 && rotation != 90) {
            // Approximates an ellipse through the rotated corners with four cubic segments
            PointF topMid = DrawingUtils.midPoint(bounds.topLeft, bounds.topRight);
            PointF topLeftQuarter = DrawingUtils.midPoint(bounds.topLeft, topMid);
            PointF topRightQuarter = DrawingUtils.midPoint(bounds.topRight, topMid);
            PointF rightMid = DrawingUtils.midPoint(bounds.topRight, bounds.bottomRight);
            PointF rightUpperQuarter = DrawingUtils.midPoint(bounds.topRight, rightMid);
            PointF rightLowerQuarter = DrawingUtils.midPoint(bounds.bottomRight, rightMid);
            PointF bottomMid = DrawingUtils.midPoint(bounds.bottomRight, bounds.bottomLeft);
            PointF bottomRightQuarter = DrawingUtils.midPoint(bounds.bottomRight, bottomMid);
            PointF bottomLeftQuarter = DrawingUtils.midPoint(bounds.bottomLeft, bottomMid);
            PointF leftMid = DrawingUtils.midPoint(bounds.bottomLeft, bounds.topLeft);
            PointF leftLowerQuarter = DrawingUtils.midPoint(bounds.bottomLeft, leftMid);
            PointF leftUpperQuarter = DrawingUtils.midPoint(bounds.topLeft, leftMid);
            path.moveTo(topMid.x, topMid.y);
            // Each segment runs between two edge midpoints, with controls at the quarter points
            // beside the shared corner. For a 100-unit square at the origin, the first goes from
            // (50, 0) via (75, 0) and (100, 25) to (100, 50).
            path.cubicTo(topRightQuarter.x, topRightQuarter.y, rightUpperQuarter.x, rightUpperQuarter.y, rightMid.x, rightMid.y);
            path.cubicTo(rightLowerQuarter.x, rightLowerQuarter.y, bottomRightQuarter.x, bottomRightQuarter.y, bottomMid.x, bottomMid.y);
            path.cubicTo(bottomLeftQuarter.x, bottomLeftQuarter.y, leftLowerQuarter.x, leftLowerQuarter.y, leftMid.x, leftMid.y);
            path.cubicTo(leftUpperQuarter.x, leftUpperQuarter.y, topLeftQuarter.x, topLeftQuarter.y, topMid.x, topMid.y);
            path.close();
        } else {
            // An oval of the unrotated box; a rotation of 90 uses the same box as 0.
            path.addOval(bounds, Path.Direction.CW);
        }
    }
}
