/*
 * Draws a leg's vertical colour line with stop markers in a list row. The host picks a shape by
 * passing a BarPainter to setBarPainter. onDraw copies the current width and height into one
 * shared BarDimensions and passes it, with four shared Paints, to that painter. Paddings, offsets,
 * radii and widths are computed once at construction from dimension resources or dp constants.
 * Painters recolour the shared paints on every draw and use canvas save, translate and restore to
 * place each circle and line relative to the top padding, the bottom padding or the centre.
 */
package com.pellerex.kobold.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pellerex.kobold.R;

/**
 * Leg colour line as used in the Live Directions.
 */
public final class LegColourVerticalBarView extends View {

  // Dimensions, in DP.
  private static final float CIRCLE_RADIUS_DP = 5;

  /**
   * Radius of the filled dot drawn by SplitStopBar, smaller than the 5dp ring radius.
   */
  private static final float STOP_RING_RADIUS_DP = 3.5f;

  /**
   * Ring outline thickness. DoubleStopBar, EndStopBar and BottomStopBar also use it to keep their
   * lines clear of a ring.
   */
  private static final float STROKE_WIDTH_DP = 2.5f;

  /**
   * Thickness of both the solid and the dashed line paints.
   */
  private static final float LINE_WIDTH_DP = 2.5f;

  /**
   * The four paints are shared by every painter; each painter sets the colour right before
   * drawing, so no colour carries over between painters or draws.
   */
  private final Paint ringPaint = new Paint();

  private final Paint dashedPaint = new Paint();

  private final Paint linePaint = new Paint();

  private final Paint fillPaint = new Paint();

  @Nullable
  private BarPainter barPainter;

  /**
   * Reused across draws: width and height are refreshed in onDraw, and every other field is set
   * once in initPaints.
   */
  private final BarDimensions dimensions = new BarDimensions();

  public LegColourVerticalBarView(Context context) {
    super(context);
    initPaints(context, null, 0, 0);
  }

  public LegColourVerticalBarView(Context context,
                                  @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaints(context, attrs, 0, 0);
  }

  public LegColourVerticalBarView(Context context,
                                  @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints(context, attrs, defStyleAttr, 0);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public LegColourVerticalBarView(Context context,
                                  @Nullable AttributeSet attrs,
                                  int defStyleAttr,
                                  int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPaints(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Converts all sizes to pixels up front, so drawing does no resource lookups. Example at a
   * display density of 2: the 5dp ring radius becomes 10px, the 3.5dp dot 7px, and both 2.5dp
   * widths 5px.
   */
  private void initPaints(Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
    dimensions.topPadding = context.getResources()
                                   .getDimensionPixelSize(R.dimen.appWide_standard_half);
    dimensions.bottomPadding = context.getResources()
                                      .getDimensionPixelSize(R.dimen.appWide_standard_half);
    dimensions.lineMarginTop = context.getResources()
                                      .getDimensionPixelSize(R.dimen.appWide_standard_quarter);
    dimensions.lineMarginBottom = context.getResources()
                                         .getDimensionPixelSize(R.dimen.appWide_standard_quarter);
    dimensions.circleRadius = toPixels(getResources(),
                                       CIRCLE_RADIUS_DP);
    dimensions.innerRadius = toPixels(getResources(),
                                      STOP_RING_RADIUS_DP);
    // The top and bottom stop offsets come from the same dimension, so solid and dashed lines
    // below a ring start at the same y.
    dimensions.topStopOffset = context
            .getResources()
            .getDimensionPixelSize(R.dimen.appWide_standard_quarter);
    dimensions.bottomStopOffset = context.getResources()
                                         .getDimensionPixelSize(R.dimen.appWide_standard_quarter);

    dimensions.strokeWidth = toPixels(getResources(),
                                      STROKE_WIDTH_DP);
    dimensions.lineStrokeWidth = toPixels(getResources(),
                                          LINE_WIDTH_DP);

    dashedPaint.setAntiAlias(true);
    dashedPaint.setStyle(Paint.Style.STROKE);
    dashedPaint.setStrokeWidth(dimensions.lineStrokeWidth);
    dashedPaint.setDither(true);
    // Dash intervals are raw pixels, not dp: 10px drawn, then a 5px gap, starting at phase 0.
    dashedPaint.setPathEffect(new DashPathEffect(new float[]{10.0f,
                                                             5.0f}, 0.0f));

    linePaint.setAntiAlias(true);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(dimensions.lineStrokeWidth);
    linePaint.setDither(true);

    // The ring paint strokes only the outline, so circles are hollow and reach strokeWidth/2
    // beyond circleRadius on each side.
    ringPaint.setAntiAlias(true);
    ringPaint.setStrokeWidth(dimensions.strokeWidth);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setDither(true);

    // The fill paint is used only for SplitStopBar's solid dot.
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setDither(true);
  }

  /**
   * After this, onDraw draws nothing of its own; invalidate schedules the redraw.
   */
  public void clearPainter() {
    this.barPainter = null;
    invalidate();
  }

  /**
   * Setting the painter invalidates the view, so the new shape appears on the next frame. The
   * painter holds only colours and dash flags, and all sizes come from this view.
   */
  public void setBarPainter(@NonNull BarPainter barPainter) {
    this.barPainter = barPainter;
    invalidate();
  }

  /** The name the itinerary leg holders use for {@link #setBarPainter}. */
  public void setPainter(@NonNull BarPainter barPainter) {
    setBarPainter(barPainter);
  }

  /**
   * Width and height are read at draw time, so painters see the laid-out size even after the host
   * changes this view's margins.
   */
  @Override
  public void onDraw(@NonNull Canvas canvas) {
    if (barPainter == null) {
      super.onDraw(canvas);
      return;
    }

    dimensions.width = getWidth();
    dimensions.height = getHeight();

    barPainter.draw(canvas,
                    ringPaint,
                    linePaint,
                    dashedPaint,
                    fillPaint,
                    dimensions);
  }

  /**
   * Scales dp by the display density; the float result is not rounded.
   */
  public float toPixels(Resources resources, float sizeInDP) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                     sizeInDP,
                                     resources.getDisplayMetrics());
  }

  /**
   * Mutable holder shared between the view and the painters, which only read it. Paddings and
   * margins are whole pixels; offsets, radii and widths may be fractional.
   */
  private static class BarDimensions {

    int width;

    int height;

    int topPadding;

    int bottomPadding;

    int lineMarginTop;

    int lineMarginBottom;

    float topStopOffset;

    float bottomStopOffset;

    float circleRadius;

    float innerRadius;

    float strokeWidth;

    float lineStrokeWidth;

  }

  /**
   * Draws a bar style on the canvas using the given paints and dimensions.
   */
  public interface BarPainter {

    /**
     * Called from onDraw on an untranslated canvas. Painters that translate restore afterwards, so
     * each later step starts again at the view's origin.
     */
    void draw(@NonNull Canvas canvas,
              @NonNull Paint ringPaint,
              @NonNull Paint linePaint,
              @NonNull Paint dashedPaint,
              @NonNull Paint fillPaint,
              @NonNull BarDimensions dimensions);

  }

  /**
   * Draws a vertical line exactly in the center along the height of the View,
   * either solid or dashed, in the given {@code colour}.
   */
  public static final class LineBar implements BarPainter {

    @ColorInt
    private final int colour;

    private final boolean dashed;

    public LineBar(@ColorInt int colour,
                   boolean dashed) {
      this.colour = colour;
      this.dashed = dashed;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      // The centre x is half the width as a float, so an odd width puts the line on a half pixel:
      // width 9 gives x 4.5.
      float lineCenterX = dimensions.width / 2f;

      Path path = new Path();
      path.moveTo(lineCenterX, 0);
      path.lineTo(lineCenterX, dimensions.height);
      if (dashed) {
        dashedPaint.setColor(colour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(colour);
        canvas.drawPath(path, linePaint);
      }
    }

  }

  /**
   * Draws a split line stop circle (with one line above and one below).
   */
  public static final class SplitStopBar implements BarPainter {

    @ColorInt
    private final int colour;

    public SplitStopBar(@ColorInt int colour) {
      this.colour = colour;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {

      // The dot sits at the exact centre of the view, unlike the ring painters, which anchor to
      // the top or bottom padding.
      float lineCenterX = dimensions.width / 2f;
      float lineCenterY = dimensions.height / 2f;

      fillPaint.setColor(colour);
      canvas.drawCircle(lineCenterX,
                        lineCenterY,
                        dimensions.innerRadius,
                        fillPaint);

      Path path = new Path();
      path.moveTo(lineCenterX, 0);
      // The upper line stops innerRadius plus lineMarginTop above the dot's centre. Example:
      // height 100, innerRadius 7 and lineMarginTop 8 give a line from 0 to 35, and with an equal
      // bottom margin the lower line runs from 65 to 100.
      path.lineTo(lineCenterX,
                  lineCenterY - (dimensions.innerRadius + dimensions.lineMarginTop));
      linePaint.setColor(colour);
      canvas.drawPath(path, linePaint);

      path.reset();
      path.moveTo(lineCenterX,
                  lineCenterY + dimensions.innerRadius + dimensions.lineMarginBottom);
      path.lineTo(lineCenterX, dimensions.height);
      linePaint.setColor(colour);
      canvas.drawPath(path, linePaint);
    }

  }

  /**
   * Draws a ring-like stop circle at the top of the view with a line below it.
   * Used for the first stop of a leg.
   */
  public static final class TopStopBar implements BarPainter {

    @ColorInt
    private final int circleColour;

    private final boolean lineDashed;

    @ColorInt
    private final int lineColour;

    public TopStopBar(@ColorInt int circleColour,
                      @ColorInt int lineColour,
                      boolean lineDashed) {
      this.circleColour = circleColour;
      this.lineColour = lineColour;
      this.lineDashed = lineDashed;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      float canvasCenterX = dimensions.width / 2f;
      // The ring's centre y is circleRadius before the translation, so after translating by
      // topPadding the ring's top edge sits at topPadding.
      float canvasCenterY = dimensions.circleRadius;

      // Start circle at top padding of the view.
      canvas.save();
      canvas.translate(0, dimensions.topPadding);
      ringPaint.setColor(circleColour);
      canvas.drawCircle(canvasCenterX,
                        canvasCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // Start line below the stop circle, at the top padding of the view.
      float lineStart;
      // The line starts one offset below the ring's bottom edge, at topPadding + 2 × circleRadius.
      // Example: topPadding 16, radius 10 and offset 8 give a start at y 44.
      if (lineDashed) {
        lineStart = dimensions.bottomStopOffset
                + dimensions.topPadding
                + (dimensions.circleRadius * 2);
      } else {
        lineStart = dimensions.topStopOffset
                + dimensions.topPadding
                + (dimensions.circleRadius * 2);
      }
      canvas.save();
      canvas.translate(canvasCenterX, lineStart);
      Path path = new Path();
      path.moveTo(0, 0);
      // The path is height long from its start, so it always reaches the bottom edge; the excess
      // lies outside the view.
      path.lineTo(0, dimensions.height);
      if (lineDashed) {
        dashedPaint.setColor(lineColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(lineColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();
    }

  }

  /**
   * Draws a line above a ring-like stop circle and a line below it.
   */
  public static final class MiddleStopBar implements BarPainter {

    @ColorInt
    private final int lineColour;

    private final boolean lineDashed;

    @ColorInt
    private final int circleColour;

    @ColorInt
    private final int bottomColour;

    private final boolean bottomDashed;

    public MiddleStopBar(@ColorInt int lineColour,
                         boolean lineDashed,
                         @ColorInt int circleColour,
                         @ColorInt int bottomColour,
                         boolean bottomDashed) {
      this.lineColour = lineColour;
      this.lineDashed = lineDashed;
      this.circleColour = circleColour;
      this.bottomColour = bottomColour;
      this.bottomDashed = bottomDashed;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      // The upper segment ends topStopOffset above topPadding, which is the ring's top edge.
      // Example: topPadding 16 and offset 8 end it at y 8.
      float lineCenterX = dimensions.width / 2f;

      // Line starts from 0 up to the top padding of the view minus the Top
      // Stop Offset.
      float lineBottom = dimensions.topPadding - dimensions.topStopOffset;
      canvas.save();
      canvas.translate(lineCenterX, 0);
      Path path = new Path();
      path.moveTo(0, 0);
      path.lineTo(0, lineBottom);
      if (lineDashed) {
        dashedPaint.setColor(lineColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(lineColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();

      // Start circle at top padding of the view.
      float circleCenterX = lineCenterX;
      // The ring is placed as in TopStopBar, with its top edge at topPadding.
      float circleCenterY = dimensions.circleRadius;
      canvas.save();
      canvas.translate(0, dimensions.topPadding);
      ringPaint.setColor(circleColour);
      canvas.drawCircle(circleCenterX,
                        circleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // Bottom line starts below the stop circle.
      float bottomLineStart;
      // Uses the same start formula as TopStopBar; bottomDashed picks both the offset and the
      // paint.
      if (bottomDashed) {
        bottomLineStart = dimensions.bottomStopOffset
                + dimensions.topPadding
                + (dimensions.circleRadius * 2);
      } else {
        bottomLineStart = dimensions.topStopOffset
                + dimensions.topPadding
                + (dimensions.circleRadius * 2);
      }
      canvas.save();
      canvas.translate(lineCenterX, bottomLineStart);
      path = new Path();
      path.moveTo(0, 0);
      // As in TopStopBar, the length equals the full height, so the line reaches the bottom edge
      // from any start.
      path.lineTo(0, dimensions.height);
      if (bottomDashed) {
        dashedPaint.setColor(bottomColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(bottomColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();
    }

  }

  /**
   * Draws a line above a ring-like stop circle at the top, a ring-like stop
   * circle at the bottom and a line between the two circles.
   */
  public static final class DoubleStopBar implements BarPainter {

    @ColorInt
    private final int topColour;

    private final boolean topDashed;

    @ColorInt
    private final int middleColour;

    @ColorInt
    private final int lineColour;

    private final boolean lineDashed;

    @ColorInt
    private final int bottomColour;

    public DoubleStopBar(@ColorInt int topColour,
                         boolean topDashed,
                         @ColorInt int middleColour,
                         @ColorInt int lineColour,
                         boolean lineDashed,
                         @ColorInt int bottomColour) {
      this.topColour = topColour;
      this.topDashed = topDashed;
      this.middleColour = middleColour;
      this.lineColour = lineColour;
      this.lineDashed = lineDashed;
      this.bottomColour = bottomColour;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      // The top segment and the upper ring use the same geometry as MiddleStopBar.
      float lineCenterX = dimensions.width / 2f;

      // Line starts from 0 up to the top padding of the view minus the Top
      // Stop Offset.
      float lineBottom = dimensions.topPadding - dimensions.topStopOffset;
      canvas.save();
      canvas.translate(lineCenterX, 0);
      Path path = new Path();
      path.moveTo(0, 0);
      path.lineTo(0, lineBottom);
      if (topDashed) {
        dashedPaint.setColor(topColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(topColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();

      // Start circle at top padding of the view.
      float circleCenterX = lineCenterX;
      float circleCenterY = dimensions.circleRadius;
      canvas.save();
      canvas.translate(0, dimensions.topPadding);
      ringPaint.setColor(middleColour);
      canvas.drawCircle(circleCenterX,
                        circleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // End stop circle. The canvas's origin is shifted to the bottom padding
      // of the view; the radius is negated to move the circle's centre up.
      float endCircleCenterX = lineCenterX;
      float endCircleCenterY = -dimensions.circleRadius;
      canvas.save();
      // Translating by height − bottomPadding puts the ring's centre at height − bottomPadding −
      // circleRadius and its bottom edge at the bottom padding.
      canvas.translate(0, dimensions.height - dimensions.bottomPadding);
      ringPaint.setColor(bottomColour);
      canvas.drawCircle(endCircleCenterX,
                        endCircleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // Line starts below the top stop circle and ends above the end circle.
      float startLineY = dimensions.topPadding
              + (2 * dimensions.circleRadius)
              + (2 * dimensions.strokeWidth);
      // Both ends leave two stroke widths of clearance beyond a ring's diameter. Example: height
      // 200, both paddings 16, radius 10 and stroke 5 give startLineY 46 and endLineY 46, so the
      // line runs from 46 to 154, while the lower ring's top edge is at 164.
      float endLineY = dimensions.bottomPadding
              + (2 * dimensions.circleRadius)
              + (2 * dimensions.strokeWidth);
      canvas.save();
      canvas.translate(lineCenterX, startLineY);
      path = new Path();
      path.moveTo(0, 0);
      // The length is measured from the translated start, which is why startLineY is subtracted as
      // well as endLineY.
      path.lineTo(0, dimensions.height - endLineY - startLineY);
      if (lineDashed) {
        dashedPaint.setColor(lineColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(lineColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();
    }

  }

  /**
   * Draws a ring-like stop circle at the top and one at the bottom of the
   * view, with a line between the two circles.
   */
  public static final class EndStopBar implements BarPainter {

    @ColorInt
    private final int startColour;

    @ColorInt
    private final int lineColour;

    private final boolean lineDashed;

    @ColorInt
    private final int endColour;

    public EndStopBar(@ColorInt int startColour,
                           @ColorInt int lineColour,
                           boolean lineDashed,
                           @ColorInt int endColour) {
      this.startColour = startColour;
      this.lineColour = lineColour;
      this.lineDashed = lineDashed;
      this.endColour = endColour;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      // Same ring and line geometry as DoubleStopBar, without the segment above the top ring.
      float lineCenterX = dimensions.width / 2f;

      // Start circle at top padding of the view.
      float circleCenterY = dimensions.circleRadius;
      canvas.save();
      canvas.translate(0, dimensions.topPadding);
      ringPaint.setColor(startColour);
      canvas.drawCircle(lineCenterX,
                        circleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // End stop circle. The canvas's origin is shifted to the bottom padding
      // of the view; the radius is negated to move the circle's centre up.
      float endCircleCenterY = -dimensions.circleRadius;
      canvas.save();
      canvas.translate(0, dimensions.height - dimensions.bottomPadding);
      ringPaint.setColor(endColour);
      canvas.drawCircle(lineCenterX,
                        endCircleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // Line starts below the start circle and ends above the end circle.
      float startLineY = dimensions.topPadding
              + (2 * dimensions.circleRadius)
              + (2 * dimensions.strokeWidth);
      float endLineY = dimensions.bottomPadding
              + (2 * dimensions.circleRadius)
              + (2 * dimensions.strokeWidth);
      canvas.save();
      canvas.translate(lineCenterX, startLineY);
      Path path = new Path();
      path.moveTo(0, 0);
      path.lineTo(0, dimensions.height - endLineY - startLineY);
      if (lineDashed) {
        dashedPaint.setColor(lineColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(lineColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();
    }

  }

  /**
   * Draws a line from the top of the view down to a ring-like stop circle at
   * the bottom. Used for the last stop of a leg.
   */
  public static final class BottomStopBar implements BarPainter {

    @ColorInt
    private final int circleColour;

    @ColorInt
    private final int lineColour;

    private final boolean lineDashed;

    /**
     * The argument order is line colour, dashed flag, then circle colour, which differs from the
     * order the fields are declared in.
     */
    public BottomStopBar(@ColorInt int lineColour,
                         boolean lineDashed,
                         @ColorInt int circleColour) {
      this.circleColour = circleColour;
      this.lineColour = lineColour;
      this.lineDashed = lineDashed;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      float canvasCenterX = dimensions.width / 2f;

      // End circle. The canvas's origin is shifted to the bottom padding of
      // the view; the radius is negated to move the circle's centre up.
      float circleCenterX = canvasCenterX;
      float circleCenterY = -dimensions.circleRadius;
      canvas.save();
      // The ring is placed as in DoubleStopBar's lower ring, with its bottom edge at the bottom
      // padding.
      canvas.translate(0, dimensions.height - dimensions.bottomPadding);
      ringPaint.setColor(circleColour);
      canvas.drawCircle(circleCenterX,
                        circleCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();

      // Line ends above the end circle.
      float endLineY = dimensions.bottomPadding
              + 2 * dimensions.circleRadius
              + 2 * dimensions.strokeWidth;
      // The line runs from the top edge down to height − endLineY. Example: height 200,
      // bottomPadding 16, radius 10 and stroke 5 end it at 154, clear of the ring's top edge at
      // 164.
      canvas.save();
      canvas.translate(canvasCenterX, 0);
      Path path = new Path();
      path.moveTo(0, 0);
      path.lineTo(0, dimensions.height - endLineY);
      if (lineDashed) {
        dashedPaint.setColor(lineColour);
        canvas.drawPath(path, dashedPaint);
      } else {
        linePaint.setColor(lineColour);
        canvas.drawPath(path, linePaint);
      }
      canvas.restore();
    }

  }

  /**
   * Ring-like stop circle at the top padding of the view.
   */
  public static final class SingleStopBar implements BarPainter {

    @ColorInt
    private final int colour;

    public SingleStopBar(@ColorInt int colour) {
      this.colour = colour;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     @NonNull Paint ringPaint,
                     @NonNull Paint linePaint,
                     @NonNull Paint dashedPaint,
                     @NonNull Paint fillPaint,
                     @NonNull BarDimensions dimensions) {
      // Only the ring is drawn, so the line and fill paints go unused; it is placed as in
      // TopStopBar.
      float canvasCenterX = dimensions.width / 2f;
      float canvasCenterY = dimensions.circleRadius;

      // Start circle at top padding of the view.
      canvas.save();
      canvas.translate(0, dimensions.topPadding);
      ringPaint.setColor(colour);
      canvas.drawCircle(canvasCenterX,
                        canvasCenterY,
                        dimensions.circleRadius,
                        ringPaint);
      canvas.restore();
    }

  }

}
