/*
 * A rectangle that can be turned by an integer angle, and the base of LoopShape. For any angle but
 * 0, 90 or 180, the ShapeRect holds four explicit corner points, made once by rotating the box
 * about its centre and marked by its rotated flag. Corner drags then move these points, realign
 * the neighbouring corners and refit the box edges to the path's extent. buildPath and the corner
 * moves both rebuild the shared path through updatePath, which subclasses replace to change the
 * outline.
 */
package annotation.shapes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;

import app.mirobex.annotation.shapes.utils.DrawingUtils;

public class RotatableShape extends AnnotationShape {

    public int rotation;
    /**
     * A single Path reused by every buildPath call. It is reset each time, so a path returned
     * earlier changes with the next call.
     */
    public Path path;

    public RotatableShape(@ColorInt int color, float scaledStrokeWidth, int rotation) {
        super(color, scaledStrokeWidth);
        this.path = new Path();
        this.rotation = rotation;
    }


    private void drawOutline(Canvas canvas, ShapeRect bounds) {
        canvas.drawPath(buildPath(bounds), strokePaint);
    }

    // 0, 90 and 180 degrees are handled as axis-aligned rectangles
    private boolean isRotated() {
        // Any other value, 270 included, counts as rotated.
        return rotation != 0 && rotation != 180 && rotation != 90;
    }

    /**
     * The first draw of a rotated shape writes rotated corners into renderBounds; bounds gets its
     * own inside buildPath when drawShape runs. The rotated flags stop both from being recomputed,
     * so later corner edits survive.
     */
    @Override
    public void draw(Canvas canvas, ShapeRect bounds, ShapeRect renderBounds) {
        if (isRotated() && !bounds.rotated) {
            renderBounds.rotated = true;
            float cx = bounds.centerX(), cy = bounds.centerY();
            PointF tl = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(bounds.left, bounds.top));
            PointF tr = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(bounds.right, bounds.top));
            PointF br = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(bounds.right, bounds.bottom));
            PointF bl = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(bounds.left, bounds.bottom));
            renderBounds.topLeft.set(tl);
            renderBounds.topRight.set(tr);
            renderBounds.bottomRight.set(br);
            renderBounds.bottomLeft.set(bl);
        }
        drawShape(canvas, bounds);
    }

    /**
     * Rotated shapes hit when any point that DrawingUtils.pointsOf gives for the current path lies
     * in a 100 x 100 box around the touch. Unrotated ones hit in a band 50 units either side of
     * the edges: for a 0..200 square, (20, 100) hits and (100, 100) does not. A side shorter than
     * 100 inverts the inner rectangle, RectF.contains reports false for it, and the whole outer
     * box counts.
     */
    @Override
    public boolean contains(PointF point, ShapeRect bounds) {
        if (isRotated()) {
            RectF touchBox = new RectF(point.x - 50f, point.y - 50f, point.x + 50f, point.y + 50f);
            for (PointF each : DrawingUtils.pointsOf(path)) {
                if (touchBox.contains(each.x, each.y)) {
                    return true;
                }
            }
            return false;
        } else {
            // Only touches near the outline count
            RectF inner = new RectF(bounds);
            inner.inset(50f, 50f);
            RectF outer = new RectF(bounds);
            outer.inset(-50f, -50f);
            return outer.contains(point.x, point.y) && !inner.contains(point.x, point.y);
        }
    }

    /**
     * Rotated shapes commit bounds only when reverse is true; unrotated shapes always commit.
     */
    @Override
    public void resize(ShapeRect bounds, ShapeRect renderBounds, boolean reverse) {
        if (isRotated() && !reverse) {
            return;
        }
        renderBounds.copyFrom(bounds);
    }

    /**
     * Handles 0 to 3 take the top left, top right, bottom right and bottom left of the rotated
     * corners or the box. Every array entry is then tinted and drawn, so the array needs at least
     * four.
     */
    @Override
    public void drawHandles(Canvas canvas, ShapeRect bounds, Handle[] handles) {
        if (isRotated()) {
            handles[0].setCenter(bounds.topLeft.x, bounds.topLeft.y);
            handles[1].setCenter(bounds.topRight.x, bounds.topRight.y);
            handles[2].setCenter(bounds.bottomRight.x, bounds.bottomRight.y);
            handles[3].setCenter(bounds.bottomLeft.x, bounds.bottomLeft.y);
        } else {
            handles[0].setCenter(bounds.left, bounds.top);
            handles[1].setCenter(bounds.right, bounds.top);
            handles[2].setCenter(bounds.right, bounds.bottom);
            handles[3].setCenter(bounds.left, bounds.bottom);
        }

        int strokeColor = strokePaint.getColor();
        for (int i = 0; i < handles.length; i++) {
            handles[i].setColor(strokeColor);
            handles[i].draw(canvas);
        }
    }

    /**
     * Moves the top left corner, then has DrawingUtils.alignPoint adjust its neighbours: top right
     * along rotation or rotation + 180, and bottom left along rotation + 90 or + 270, picked by
     * the side each lies on. A neighbour level with the moved corner on both axes matches neither
     * test and stays put. With checkOpposite, the bottom right is re-set in place with false,
     * which realigns both neighbours against it without recursing further.
     */
    private void setTopLeft(float x, float y, ShapeRect bounds, boolean checkOpposite) {
        bounds.topLeft.x = x;
        bounds.topLeft.y = y;
        float angle = (float) DrawingUtils.angleAt(bounds.bottomRight, bounds.topRight, bounds.topLeft);
        if (bounds.topLeft.x < bounds.topRight.x || bounds.topLeft.y < bounds.topRight.y) {
            DrawingUtils.alignPoint(angle, rotation, bounds.topLeft, bounds.topRight);
        } else if (bounds.topLeft.x > bounds.topRight.x || bounds.topLeft.y > bounds.topRight.y) {
            DrawingUtils.alignPoint(angle, rotation + 180, bounds.topLeft, bounds.topRight);
        }
        angle = (float) DrawingUtils.angleAt(bounds.bottomRight, bounds.bottomLeft, bounds.topLeft);
        if (bounds.topLeft.y < bounds.bottomLeft.y || bounds.topLeft.x > bounds.bottomLeft.x) {
            DrawingUtils.alignPoint(angle, rotation + 90, bounds.topLeft, bounds.bottomLeft);
        } else if (bounds.topLeft.y > bounds.bottomLeft.y || bounds.topLeft.x < bounds.bottomLeft.x) {
            DrawingUtils.alignPoint(angle, rotation + 270, bounds.topLeft, bounds.bottomLeft);
        }
        if (checkOpposite) {
            setBottomRight(bounds.bottomRight.x, bounds.bottomRight.y, bounds, false);
        }
    }

    /**
     * Mirror of setTopLeft for the bottom right corner, with the same neighbours, top right and
     * bottom left; the two call each other through checkOpposite.
     */
    private void setBottomRight(float x, float y, ShapeRect bounds, boolean checkOpposite) {
        bounds.bottomRight.x = x;
        bounds.bottomRight.y = y;
        float angle = (float) DrawingUtils.angleAt(bounds.topLeft, bounds.topRight, bounds.bottomRight);
        if (bounds.bottomRight.y > bounds.topRight.y || bounds.bottomRight.x < bounds.topRight.x) {
            DrawingUtils.alignPoint(angle, rotation + 270, bounds.bottomRight, bounds.topRight);
        } else if (bounds.bottomRight.y < bounds.topRight.y || bounds.bottomRight.x > bounds.topRight.x) {
            DrawingUtils.alignPoint(angle, rotation + 90, bounds.bottomRight, bounds.topRight);
        }
        angle = (float) DrawingUtils.angleAt(bounds.topLeft, bounds.bottomLeft, bounds.bottomRight);
        if (bounds.bottomRight.x > bounds.bottomLeft.x || bounds.bottomRight.y > bounds.bottomLeft.y) {
            DrawingUtils.alignPoint(angle, rotation + 180, bounds.bottomRight, bounds.bottomLeft);
        } else if (bounds.bottomRight.x < bounds.bottomLeft.x || bounds.bottomRight.y < bounds.bottomLeft.y) {
            DrawingUtils.alignPoint(angle, rotation, bounds.bottomRight, bounds.bottomLeft);
        }
        if (checkOpposite) {
            setTopLeft(bounds.topLeft.x, bounds.topLeft.y, bounds, false);
        }
    }


    /**
     * Hook called at the end of draw; LoopShape overrides it.
     */
    public void drawShape(Canvas canvas, ShapeRect bounds) {
        drawOutline(canvas, bounds);
    }

    /**
     * Corners and box edges are both set from renderBounds plus the offset, so dx and dy are the
     * total drag offset: calls with 5 and then 12 leave bounds 12 units from renderBounds, not 17.
     */
    @Override
    public void moveBy(ShapeRect bounds, ShapeRect renderBounds, int dx, int dy) {
        bounds.topLeft.set(renderBounds.topLeft.x + dx, renderBounds.topLeft.y + dy);
        bounds.topRight.set(renderBounds.topRight.x + dx, renderBounds.topRight.y + dy);
        bounds.bottomRight.set(renderBounds.bottomRight.x + dx, renderBounds.bottomRight.y + dy);
        bounds.bottomLeft.set(renderBounds.bottomLeft.x + dx, renderBounds.bottomLeft.y + dy);
        bounds.left = renderBounds.left + dx;
        bounds.top = renderBounds.top + dy;
        bounds.right = renderBounds.right + dx;
        bounds.bottom = renderBounds.bottom + dy;
    }

    @Override
    public void drawGuides(Canvas canvas, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {

    }

    /**
     * Rebuilds the path from the current corners and sets the box edges to its axis-aligned
     * extent, so left, top, right and bottom enclose the rotated outline.
     */
    private void computeBounds(ShapeRect bounds) {
        updatePath(bounds);
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        bounds.set(rect);
    }

    /**
     * Unrotated shapes ignore these corner moves. Each move sets one corner, realigns through the
     * opposite corner, then refits the box.
     */
    public void moveTopLeft(float x, float y, ShapeRect bounds) {
        if (!isRotated()) {
            return;
        }
        setTopLeft(x, y, bounds, true);
        computeBounds(bounds);
    }

    public void moveBottomRight(float x, float y, ShapeRect bounds) {
        if (!isRotated()) {
            return;
        }
        setBottomRight(x, y, bounds, true);
        computeBounds(bounds);
    }

    public void moveBottomLeft(float x, float y, ShapeRect bounds) {
        if (!isRotated()) {
            return;
        }
        setBottomLeft(x, y, bounds, true);
        computeBounds(bounds);
    }

    /**
     * Paired with setTopRight: moves the bottom left corner and realigns top left along rotation +
     * 90 or + 270, and bottom right along rotation or + 180.
     */
    private void setBottomLeft(float x, float y, ShapeRect bounds, boolean checkOpposite) {
        bounds.bottomLeft.x = x;
        bounds.bottomLeft.y = y;
        float angle = (float) DrawingUtils.angleAt(bounds.topRight, bounds.topLeft, bounds.bottomLeft);
        if (bounds.bottomLeft.y > bounds.topLeft.y || bounds.bottomLeft.x < bounds.topLeft.x) {
            DrawingUtils.alignPoint(angle, rotation + 270, bounds.bottomLeft, bounds.topLeft);
        } else if (bounds.bottomLeft.y < bounds.topLeft.y || bounds.bottomLeft.x > bounds.topLeft.x) {
            DrawingUtils.alignPoint(angle, rotation + 90, bounds.bottomLeft, bounds.topLeft);
        }
        angle = (float) DrawingUtils.angleAt(bounds.topRight, bounds.bottomRight, bounds.bottomLeft);
        if (bounds.bottomLeft.x < bounds.bottomRight.x || bounds.bottomLeft.y < bounds.bottomRight.y) {
            DrawingUtils.alignPoint(angle, rotation, bounds.bottomLeft, bounds.bottomRight);
        } else if (bounds.bottomLeft.x > bounds.bottomRight.x || bounds.bottomLeft.y > bounds.bottomRight.y) {
            DrawingUtils.alignPoint(angle, rotation + 180, bounds.bottomLeft, bounds.bottomRight);
        }
        if (checkOpposite) {
            setTopRight(bounds.topRight.x, bounds.topRight.y, bounds, false);
        }
    }

    public void moveTopRight(float x, float y, ShapeRect bounds) {
        if (!isRotated()) {
            return;
        }
        setTopRight(x, y, bounds, true);
        computeBounds(bounds);
    }

    /**
     * Paired with setBottomLeft: realigns top left along rotation or + 180, and bottom right along
     * rotation + 90 or + 270.
     */
    private void setTopRight(float x, float y, ShapeRect bounds, boolean checkOpposite) {
        bounds.topRight.x = x;
        bounds.topRight.y = y;
        float angle = (float) DrawingUtils.angleAt(bounds.bottomLeft, bounds.topLeft, bounds.topRight);
        if (bounds.topRight.x > bounds.topLeft.x || bounds.topRight.y > bounds.topLeft.y) {
            DrawingUtils.alignPoint(angle, rotation + 180, bounds.topRight, bounds.topLeft);
        } else if (bounds.topRight.x < bounds.topLeft.x || bounds.topRight.y < bounds.topLeft.y) {
            DrawingUtils.alignPoint(angle, rotation, bounds.topRight, bounds.topLeft);
        }
        angle = (float) DrawingUtils.angleAt(bounds.bottomLeft, bounds.bottomRight, bounds.topRight);
        if (bounds.topRight.y < bounds.bottomRight.y || bounds.topRight.x > bounds.bottomRight.x) {
            DrawingUtils.alignPoint(angle, rotation + 90, bounds.topRight, bounds.bottomRight);
        } else if (bounds.topRight.y > bounds.bottomRight.y || bounds.topRight.x < bounds.bottomRight.x) {
            DrawingUtils.alignPoint(angle, rotation + 270, bounds.topRight, bounds.bottomRight);
        }
        if (checkOpposite) {
            setBottomLeft(bounds.bottomLeft.x, bounds.bottomLeft.y, bounds, false);
        }
    }

    /**
     * Rotates the box corners about the centre only the first time a ShapeRect comes through, as
     * its rotated flag records; after that, the stored and possibly dragged corners are used as
     * they are.
     */
    @Override
    public Path buildPath(ShapeRect rect) {
        if (isRotated() && !rect.rotated) {
            rect.rotated = true;
            float cx = rect.centerX(), cy = rect.centerY();
            PointF tl = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(rect.left, rect.top));
            PointF tr = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(rect.right, rect.top));
            PointF br = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(rect.right, rect.bottom));
            PointF bl = DrawingUtils.rotatePoint(cx, cy, rotation, new PointF(rect.left, rect.bottom));
            rect.topLeft.set(tl);
            rect.topRight.set(tr);
            rect.bottomRight.set(br);
            rect.bottomLeft.set(bl);
        }
        updatePath(rect);
        return path;
    }

    /**
     * Unrotated shapes get a clockwise rectangle of the box edges. Rotated ones get a closed quad
     * through top left, top right, bottom right and bottom left.
     */
    public void updatePath(ShapeRect bounds) {
        path.reset();
        if (!isRotated()) {
            path.addRect(bounds, Path.Direction.CW);
        } else {
            path.moveTo(bounds.topLeft.x, bounds.topLeft.y);
            path.lineTo(bounds.topRight.x, bounds.topRight.y);
            path.lineTo(bounds.bottomRight.x, bounds.bottomRight.y);
            path.lineTo(bounds.bottomLeft.x, bounds.bottomLeft.y);
            path.close();
        }
    }


}
