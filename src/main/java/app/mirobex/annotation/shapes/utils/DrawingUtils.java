package app.mirobex.annotation.shapes.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Plane geometry for annotation shapes. Angles are in degrees, measured as on screen (y down).
 */
public final class DrawingUtils {
    private DrawingUtils() {
    }

    public static void drawLine(Canvas canvas, PointF from, PointF to, Paint paint) {
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }

    /**
     * The point turned by degrees about (cx, cy).
     */
    public static PointF rotatePoint(float cx, float cy, float degrees, PointF point) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float dx = point.x - cx;
        float dy = point.y - cy;
        return new PointF((float) (cx + dx * cos - dy * sin), (float) (cy + dx * sin + dy * cos));
    }

    /**
     * The point at distance radius from origin in direction degrees.
     */
    public static PointF polarPoint(float radius, float degrees, PointF origin) {
        double radians = Math.toRadians(degrees);
        return new PointF((float) (origin.x + radius * Math.cos(radians)),
            (float) (origin.y + radius * Math.sin(radians)));
    }

    public static PointF midPoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /**
     * The direction from (x2, y2) to (x1, y1).
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * The angle at vertex between the rays to a and to b, from 0 to 180.
     */
    public static double angleAt(PointF a, PointF vertex, PointF b) {
        double first = Math.atan2(a.y - vertex.y, a.x - vertex.x);
        double second = Math.atan2(b.y - vertex.y, b.x - vertex.x);
        double degrees = Math.abs(Math.toDegrees(first - second)) % 360;
        return degrees > 180 ? 360 - degrees : degrees;
    }

    /**
     * Points along the path, one per unit of its length (and its end points).
     */
    public static Iterable<PointF> pointsOf(Path path) {
        List<PointF> points = new ArrayList<>();
        PathMeasure measure = new PathMeasure(path, false);
        float[] position = new float[2];
        do {
            float length = measure.getLength();
            for (float distance = 0; distance <= length; distance += 1f) {
                measure.getPosTan(distance, position, null);
                points.add(new PointF(position[0], position[1]));
            }
        } while (measure.nextContour());
        return points;
    }

    /**
     * Moves neighbour onto the line from moved in direction degrees, keeping the part of their
     * distance that lies along it: the distance times the sine of angle, the angle at neighbour
     * between its other side and the line to moved.
     */
    public static void alignPoint(float angle, int direction, PointF moved, PointF neighbour) {
        float distance = (float) Math.hypot(neighbour.x - moved.x, neighbour.y - moved.y);
        float along = (float) (distance * Math.sin(Math.toRadians(angle)));
        neighbour.set(polarPoint(along, direction, moved));
    }
}
