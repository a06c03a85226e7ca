package annotation.shapes;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The bounds of an annotation shape: the axis-aligned edges, which way a directed shape (an arrow)
 * runs across them, and, once rotated is set, the four corners of a rotated rectangle.
 */
public class ShapeRect extends RectF {
    public enum HorizontalEdge {
        LEFT,
        RIGHT
    }

    public enum VerticalEdge {
        TOP,
        BOTTOM
    }

    public HorizontalEdge startXEdge = HorizontalEdge.LEFT;
    public HorizontalEdge endXEdge = HorizontalEdge.RIGHT;
    public VerticalEdge startYEdge = VerticalEdge.TOP;
    public VerticalEdge endYEdge = VerticalEdge.BOTTOM;

    /**
     * Whether the corner points hold a rotated rectangle rather than mirroring the edges.
     */
    public boolean rotated;

    public final PointF topLeft = new PointF();
    public final PointF topRight = new PointF();
    public final PointF bottomRight = new PointF();
    public final PointF bottomLeft = new PointF();

    /**
     * Takes the other's edges, directions, rotation flag and corners.
     */
    public void copyFrom(ShapeRect other) {
        set(other);
        startXEdge = other.startXEdge;
        endXEdge = other.endXEdge;
        startYEdge = other.startYEdge;
        endYEdge = other.endYEdge;
        rotated = other.rotated;
        topLeft.set(other.topLeft);
        topRight.set(other.topRight);
        bottomRight.set(other.bottomRight);
        bottomLeft.set(other.bottomLeft);
    }

    /**
     * Top-left, top-right, bottom-right and bottom-left: the rotated corners when rotated, else
     * those of the edges.
     */
    public PointF[] corners() {
        if (rotated) {
            return new PointF[] {new PointF(topLeft.x, topLeft.y), new PointF(topRight.x, topRight.y),
                new PointF(bottomRight.x, bottomRight.y), new PointF(bottomLeft.x, bottomLeft.y)};
        }
        return new PointF[] {new PointF(left, top), new PointF(right, top), new PointF(right, bottom),
            new PointF(left, bottom)};
    }

    public PointF center() {
        return new PointF(centerX(), centerY());
    }
}
