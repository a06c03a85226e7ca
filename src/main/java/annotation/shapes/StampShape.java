/*
 * Shows a bitmap passed through BitmapUtils.createHandleBitmap with 18 and the context, both at
 * construction and in setBitmap, and draws the crop unscaled at its position. It starts selected
 * and commits bounds directly on resize. It places a handle on each box corner in the library's
 * primary colour, outlines the corners as guides, and has no outline path.
 */
package annotation.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;

import com.instabug.library.Instabug;

import app.mirobex.annotation.shapes.utils.BitmapUtils;
import app.mirobex.annotation.shapes.utils.DrawingUtils;

public class StampShape extends BitmapShape {
    /**
     * Kept so setBitmap can rebuild the image the same way the constructor does.
     */
    public final Context context;

    public StampShape(Bitmap bitmap, Context context) {
        super(Color.RED);
        this.context = context;
        this.bitmap = BitmapUtils.createHandleBitmap(bitmap, 18, context);
        setSelected(true);
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = BitmapUtils.createHandleBitmap(bitmap, 18, context);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    @Override
    public void resize(ShapeRect bounds, ShapeRect renderBounds, boolean reverse) {
        renderBounds.copyFrom(bounds);
    }

    /**
     * Handle i sits on corner i of bounds.corners(), so the array must not be longer than that
     * corner array.
     */
    @Override
    public void drawHandles(Canvas canvas, ShapeRect bounds, Handle[] handles) {
        PointF[] corners = bounds.corners();
        for (int i = 0; i < handles.length; i++) {
            handles[i].setCenter(corners[i]);
            handles[i].setColor(Instabug.getPrimaryColor());
            handles[i].draw(canvas);
        }
    }

    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
        DrawingUtils.drawLine(canvas, topLeft, topRight, guidePaint);
        DrawingUtils.drawLine(canvas, topLeft, bottomLeft, guidePaint);
        DrawingUtils.drawLine(canvas, topRight, bottomRight, guidePaint);
        DrawingUtils.drawLine(canvas, bottomRight, bottomLeft, guidePaint);
    }

    @Override
    public Path buildPath(ShapeRect rect) {
        return null;
    }

}
