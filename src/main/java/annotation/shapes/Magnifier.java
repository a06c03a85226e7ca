/*
 * Shows its cropped image resized and prepared by BitmapUtils, and treats it as a circle. Each
 * drawBitmap call stores the circle's centre, radius and handle point; contains and drawHandles
 * read them, so both reflect the last draw. It starts selected with a red stroke colour, and
 * resize scales renderBounds evenly about its centre, as in FreehandShape.
 */
package annotation.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.instabug.library.Instabug;

import app.mirobex.annotation.shapes.utils.BitmapUtils;
import app.mirobex.annotation.shapes.utils.DrawingUtils;

public class Magnifier extends BitmapShape {
    /**
     * Set only by drawBitmap; centre and radius stay zero until the first draw.
     */
    public float centerX;
    public float centerY;
    public float radius;

    public Magnifier(Bitmap bitmap) {
        super(Color.RED);
        this.bitmap = bitmap;
        setSelected(true);
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        // Centre and radius come from the resized image, so the hit circle follows the drawn
        // size.
        Bitmap prepared = BitmapUtils.prepareBitmap(BitmapUtils.resizeBitmap(bitmap, 200));
        // Integer halves, e.g. a 101x60 image gives radius 30 and centre (x + 50.5, y + 30).
        radius = Math.min(prepared.getWidth() / 2, prepared.getHeight() / 2);
        centerX = (prepared.getWidth() / 2f) + x;
        centerY = (prepared.getHeight() / 2f) + y;
        // The handle sits on the circle at 45 degrees
        handlePoint = DrawingUtils.polarPoint(radius, 45, new PointF(centerX, centerY));
        canvas.drawBitmap(prepared, x, y, null);
    }

    /**
     * Null until the first draw, when drawHandles falls back to the box centre.
     */
    public PointF handlePoint;

    /**
     * The circle becomes a Region clipped to its integer box, and touch coordinates are truncated
     * to ints. Before any draw the radius is zero, so no point hits.
     */
    @Override
    public boolean contains(PointF point, ShapeRect bounds) {
        Region r = new Region();
        RectF region = new RectF();
        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        path.computeBounds(region, true);
        r.setPath(path, new Region((int) region.left, (int) region.top, (int) region.right, (int) region.bottom));
        return r.contains((int) point.x, (int) point.y);
    }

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

    /**
     * Only handles[2] is placed and drawn, tinted with the library's primary colour, so the array
     * needs at least three entries.
     */
    @Override
    public void drawHandles(Canvas canvas, ShapeRect bounds, Handle[] handles) {
        PointF point = handlePoint == null ? bounds.center() : handlePoint;
        handles[2].setCenter(point);
        handles[2].setColor(Instabug.getPrimaryColor());
        handles[2].draw(canvas);
    }

    /**
     * This shape has no outline path; callers receive null.
     */
    @Override
    public Path buildPath(ShapeRect rect) {
        return null;
    }

    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {

    }
}
