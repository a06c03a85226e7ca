/*
 * Draws a straight line from start to end, with two head strokes at end when style is "arrow".
 * updateBounds records which box edge each endpoint lies on, so after moveBy shifts the box, draw
 * reads the endpoints back from those edges before stroking buildPath. moveStart and moveEnd drag
 * one endpoint and refresh the box.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.annotation.ColorInt;

import app.mirobex.annotation.shapes.utils.DrawingUtils;

public class Arrow extends AnnotationShape {

    /**
     * Separate from the inherited strokePaint; it strokes the shaft and head and gives the handles
     * their colour.
     */
    public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String style;
    public PointF start;
    public PointF end;

    public float headAngle;

    public Arrow(PointF start, PointF end, @ColorInt int color, float scaledStrokeWidth) {
        super(color, scaledStrokeWidth);
        arrowPaint.setColor(color);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(scaledStrokeWidth);
        this.start = start;
        this.end = end;
    }

    /**
     * Rebuilds the box from the endpoints and remembers which edge holds each one. For start (10,
     * 50) and end (40, 20): left 10, right 40, start on LEFT; top 20, bottom 50, start on BOTTOM
     * and end on TOP. Equal coordinates fall to the else branches, which put start on RIGHT or
     * BOTTOM.
     */
    private void updateBounds(ShapeRect bounds) {
        if (start.x < end.x) {
            bounds.left = start.x;
            bounds.right = end.x;
            bounds.startXEdge = ShapeRect.HorizontalEdge.LEFT;
            bounds.endXEdge = ShapeRect.HorizontalEdge.RIGHT;
        } else {
            bounds.right = start.x;
            bounds.left = end.x;
            bounds.startXEdge = ShapeRect.HorizontalEdge.RIGHT;
            bounds.endXEdge = ShapeRect.HorizontalEdge.LEFT;
        }
        if (start.y < end.y) {
            bounds.top = start.y;
            bounds.bottom = end.y;
            bounds.startYEdge = ShapeRect.VerticalEdge.TOP;
            bounds.endYEdge = ShapeRect.VerticalEdge.BOTTOM;
        } else {
            bounds.bottom = start.y;
            bounds.top = end.y;
            bounds.startYEdge = ShapeRect.VerticalEdge.BOTTOM;
            bounds.endYEdge = ShapeRect.VerticalEdge.TOP;
        }
    }

    /**
     * Copies each endpoint coordinate from the box edge recorded for it, so a box shifted by
     * moveBy carries the arrow along; a coordinate whose edge matches neither case keeps its
     * value.
     */
    @Override
    public void draw(Canvas canvas, ShapeRect bounds, ShapeRect renderBounds) {
        if (bounds.startXEdge == ShapeRect.HorizontalEdge.RIGHT) {
            start.x = bounds.right;
        } else if (bounds.startXEdge == ShapeRect.HorizontalEdge.LEFT) {
            start.x = bounds.left;
        }
        if (bounds.startYEdge == ShapeRect.VerticalEdge.TOP) {
            start.y = bounds.top;
        } else if (bounds.startYEdge == ShapeRect.VerticalEdge.BOTTOM) {
            start.y = bounds.bottom;
        }
        if (bounds.endXEdge == ShapeRect.HorizontalEdge.RIGHT) {
            end.x = bounds.right;
        } else if (bounds.endXEdge == ShapeRect.HorizontalEdge.LEFT) {
            end.x = bounds.left;
        }
        if (bounds.endYEdge == ShapeRect.VerticalEdge.TOP) {
            end.y = bounds.top;
        } else if (bounds.endYEdge == ShapeRect.VerticalEdge.BOTTOM) {
            end.y = bounds.bottom;
        }

        canvas.drawPath(buildPath(bounds), arrowPaint);
    }

    public void setStyle(String style) {
        this.style = style;
    }


    /**
     * Lays a horizontal segment as long as the larger box side through the box centre, then
     * rotates both ends by headAngle about it. A 100 x 40 box centred at (200, 100) gives (150,
     * 100) and (250, 100) before rotation. The box and its edge records are not touched.
     */
    public void fitToBounds(ShapeRect bounds) {
        float length = Math.max(bounds.width(), bounds.height());
        PointF start = new PointF(bounds.centerX() - length / 2f, bounds.centerY());
        PointF end = new PointF(bounds.centerX() + length / 2f, bounds.centerY());
        this.start = DrawingUtils.rotatePoint(bounds.centerX(), bounds.centerY(), headAngle, start);
        this.end = DrawingUtils.rotatePoint(bounds.centerX(), bounds.centerY(), headAngle, end);
    }

    public void moveEnd(float x, float y, ShapeRect bounds) {
        end.set(x, y);
        updateBounds(bounds);
    }

    /**
     * Rewrites bounds from the endpoints as a side effect. The hit area is the quad through points
     * 60 units off each endpoint at right angles to the shaft, tested as a Region clipped to its
     * integer box, with touch coordinates truncated to ints.
     */
    @Override
    public boolean contains(PointF point, ShapeRect bounds) {
        updateBounds(bounds);

        // Hit area is a band reaching 60 units to either side of the shaft
        float shaftAngle = DrawingUtils.angleBetween(end.x, end.y, start.x, start.y);
        PointF p0 = DrawingUtils.polarPoint(60f, shaftAngle + 90, start);
        PointF p1 = DrawingUtils.polarPoint(60f, shaftAngle + 270, start);
        PointF p2 = DrawingUtils.polarPoint(60f, shaftAngle + 270, end);
        PointF p3 = DrawingUtils.polarPoint(60f, shaftAngle + 90, end);
        Region r = new Region();
        RectF region = new RectF();
        Path path = new Path();
        path.moveTo(p0.x, p0.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        path.computeBounds(region, true);
        r.setPath(path, new Region((int) region.left, (int) region.top, (int) region.right, (int) region.bottom));
        return r.contains((int) point.x, (int) point.y);
    }

    /**
     * The geometry lives in the endpoints, so resizing only commits bounds as the new
     * renderBounds.
     */
    @Override
    public void resize(ShapeRect bounds, ShapeRect renderBounds, boolean reverse) {
        renderBounds.copyFrom(bounds);
    }

    public void moveStart(float x, float y, ShapeRect bounds) {
        start.set(x, y);
        updateBounds(bounds);
    }

    /**
     * Only handles 0 and 1 are used, placed on start and end, so the array needs at least two
     * entries.
     */
    @Override
    public void drawHandles(Canvas canvas, ShapeRect bounds, Handle[] handles) {
        int strokeColor = arrowPaint.getColor();
        handles[0].setCenter(start);
        handles[1].setCenter(end);
        for (int i = 0; i < 2; i++) {
            handles[i].setColor(strokeColor);
            handles[i].draw(canvas);
        }
    }

    /**
     * Offsets are added to renderBounds, not to bounds, so dx and dy are the total offset since
     * the last commit; the endpoints follow on the next draw.
     */
    @Override
    public void moveBy(ShapeRect bounds, ShapeRect renderBounds, int dx, int dy) {
        bounds.left = renderBounds.left + dx;
        bounds.top = renderBounds.top + dy;
        bounds.right = renderBounds.right + dx;
        bounds.bottom = renderBounds.bottom + dy;
    }

    /**
     * The rect argument is not read. The shaft ends one unit past end on both axes. For the
     * "arrow" style, two 60-unit strokes leave end at 135 and 225 degrees from the angle
     * angleBetween returns; any other style, null included, gives a bare line.
     */
    @Override
    public Path buildPath(ShapeRect rect) {
        Path arrowPath = new Path();
        float shaftAngle = DrawingUtils.angleBetween(end.x, end.y, start.x, start.y);
        PointF p0 = DrawingUtils.polarPoint(60f, shaftAngle + 225, end);
        PointF p1 = DrawingUtils.polarPoint(60f, shaftAngle + 135, end);
        arrowPath.moveTo(start.x, start.y);
        arrowPath.lineTo(end.x + 1, end.y + 1);
        if ("arrow".equals(style)) {
            arrowPath.moveTo(p0.x, p0.y);
            arrowPath.lineTo(end.x, end.y);
            arrowPath.lineTo(p1.x, p1.y);
        }
        return arrowPath;
    }


    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {

    }

    /**
     * Stored as a float and only used on the next fitToBounds call.
     */
    public void setHeadAngle(int angle) {
        this.headAngle = angle;
    }
}
