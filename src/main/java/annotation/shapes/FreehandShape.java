/*
 * Holds a freehand stroke as a path plus its recorded points, in the coordinates where it was
 * drawn, with their extent saved once in the bounds field. draw stretches the path into the
 * current box with a FILL rect-to-rect matrix and keeps that matrix. contains maps the recorded
 * points through the same matrix, so hit testing follows the most recent draw.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import app.mirobex.annotation.shapes.utils.DrawingUtils;

public class FreehandShape extends RotatableShape {

    public Path freehandPath;
    public final Paint paint;
    public List<PointF> points;

    /**
     * Extent of the path at construction; every draw maps from this rectangle, not from the box
     * passed in.
     */
    public final RectF bounds;

    public Matrix matrix;

    public FreehandShape(Path path, float scaledStrokeWidth, Paint strokePaint, List<PointF> points) {
        super(strokePaint.getColor(), scaledStrokeWidth, 0);
        this.freehandPath = path;
        this.paint = new Paint(strokePaint);
        this.points = points;
        this.bounds = new RectF();
        path.computeBounds(this.bounds, true);
        matrix = new Matrix();
    }


    @Override
    public void draw(Canvas canvas, ShapeRect bounds, ShapeRect renderBounds) {
        matrix.reset();
        Path tmp = new Path(freehandPath);
        matrix.setRectToRect(this.bounds, new RectF(bounds), Matrix.ScaleToFit.FILL);
        tmp.transform(matrix);
        canvas.drawPath(tmp, paint);
    }

    /**
     * Hits when any recorded point, mapped by the matrix from the last draw (identity before any
     * draw), lies in a 100 x 100 box around the touch; an empty point list never hits.
     */
    @Override
    public boolean contains(PointF point, ShapeRect bounds) {
        RectF touchBox = new RectF(point.x - 50f, point.y - 50f, point.x + 50f, point.y + 50f);
        for (PointF each : points) {
            float[] mappedPoints = new float[2];
            matrix.mapPoints(mappedPoints, new float[]{each.x, each.y});
            if (touchBox.contains(mappedPoints[0], mappedPoints[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Within one unit on both sides the box is committed as is. Otherwise renderBounds is scaled
     * about its centre by the larger size ratio: renderBounds 100 x 50 against bounds 150 x 60
     * gives ratios 1.5 and 1.2, so renderBounds becomes 150 x 75.
     */
    @Override
    public void resize(ShapeRect bounds, ShapeRect renderBounds, boolean reverse) {
        float widthDelta = Math.abs(renderBounds.width() - bounds.width());
        float heightDelta = Math.abs(renderBounds.height() - bounds.height());
        if (widthDelta < 1f && heightDelta < 1f) {
            renderBounds.copyFrom(bounds);
        } else {
            float widthRatio = bounds.width() / renderBounds.width();
            float heightRatio = bounds.height() / renderBounds.height();
            float ratio = Math.max(widthRatio, heightRatio);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio, renderBounds.centerX(), renderBounds.centerY());
            matrix.mapRect(renderBounds);
        }
    }


    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
        DrawingUtils.drawLine(canvas, topLeft, topRight, guidePaint);
        DrawingUtils.drawLine(canvas, topLeft, bottomLeft, guidePaint);
        DrawingUtils.drawLine(canvas, topRight, bottomRight, guidePaint);
        DrawingUtils.drawLine(canvas, bottomRight, bottomLeft, guidePaint);
    }

}
