/*
 * Base for shapes that show part of a bitmap. draw crops the bitmap to the box, clamped to the
 * bitmap's extent, and passes the crop to the subclass's drawBitmap at the clamped position. The
 * constructor sets stroke width to zero, so the hit test pads the box by 20 only.
 */
package annotation.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;

public abstract class BitmapShape extends AnnotationShape {
    public Bitmap bitmap;

    public BitmapShape(@ColorInt int color) {
        super(color, 0f);
    }

    public abstract void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y);

    /**
     * Example: a 500 x 400 bitmap with a box at left -30, top 10, 100 x 50 gives dx 0 and width
     * 70, dy 10 and height 50, so the 70 x 50 crop taken from (0, 10) is drawn at (0, 10). A box
     * wholly outside the bitmap leaves a width or height of zero or less, and nothing is drawn.
     */
    @Override
    public void draw(Canvas canvas, ShapeRect bounds, ShapeRect renderBounds) {
        if (bitmap != null) {
            float dx = bounds.left;
            float dy = bounds.top;
            float cw = bounds.width();
            float ch = bounds.height();
            if (dx < 0) {
                cw += dx;
                dx = 0;
            }
            if (dy < 0) {
                ch += dy;
                dy = 0;
            }
            if (dx + cw > bitmap.getWidth()) {
                cw = bitmap.getWidth() - dx;
            }
            if (dy + ch > bitmap.getHeight()) {
                ch = bitmap.getHeight() - dy;
            }

            if (cw > 0 && ch > 0) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) dx, (int) dy, (int) cw, (int) ch);
                // A crop cut at the left or top is drawn at its clamped position, so it
                // stays over the part that overlapped.
                drawBitmap(
                        canvas,
                        cropped,
                        dx,
                        dy
                );
            }
        }
    }

    /**
     * The box grows by stroke width plus 20 on every side, and the touch point is truncated to
     * ints before the test.
     */
    @Override
    public boolean contains(PointF point, ShapeRect bounds) {
        float padding = getStrokeWidth() + 20f;
        RectF rect = new RectF(bounds);
        rect.inset(-padding, -padding);
        return rect.contains((int) point.x, (int) point.y);
    }

    @Override
    public void moveBy(ShapeRect bounds, ShapeRect renderBounds, int dx, int dy) {
        bounds.left = renderBounds.left + dx;
        bounds.top = renderBounds.top + dy;
        bounds.right = renderBounds.right + dx;
        bounds.bottom = renderBounds.bottom + dy;
    }

}
