// Stand-in for the Instabug SDK (not served here): its report screen, where a bug report (with the
// screenshot taken for it) or feedback is written and sent. On the screenshot, touches draw the
// project's annotation shapes (an Arrow, a FreehandShape, a LoopShape over the dragged bounds, a
// Magnifier of the screenshot or a StampShape where touched, as the tool chosen); a touch on a shape,
// found by the shape's own hit-testing, selects it and drags it; a touch on a selected shape's
// handle resizes it. Sending keeps the report (BugReporting) with the annotated screenshot, the
// user's steps (UserStepsTracker), the network log (NetworkLogStore) and the session profile
// (MiroBex); under the option COMMENT_FIELD_REQUIRED an empty message is refused with a toast.
package com.instabug.bug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import annotation.shapes.AnnotationShape;
import annotation.shapes.Arrow;
import annotation.shapes.FreehandShape;
import annotation.shapes.Handle;
import annotation.shapes.LoopShape;
import annotation.shapes.Magnifier;
import annotation.shapes.ShapeRect;
import annotation.shapes.StampShape;

import app.mirobex.MiroBex;
import app.sdk.core.tracking.UserStepsTracker;

import com.instabug.library.R;
import com.instabug.library.core.InitialScreenshotHelper;
import com.instabug.library.model.Report;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.networklog.NetworkLogStore;

public class ReportActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SCREENSHOT = "screenshot";

    private int type;
    private EditText message;
    private AnnotationView annotation;
    private Button[] tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_report);
        type = getIntent().getIntExtra(EXTRA_TYPE, BugReporting.REPORT_TYPE_BUG);
        Uri screenshot = getIntent().getParcelableExtra(EXTRA_SCREENSHOT);
        ((TextView) findViewById(R.id.instabug_report_title)).setText(
            type == BugReporting.REPORT_TYPE_BUG ? R.string.instabug_str_report_bug : R.string.instabug_str_send_feedback);
        message = findViewById(R.id.instabug_report_message);
        annotation = findViewById(R.id.instabug_annotation);
        // In the order of AnnotationView's tools.
        tools = new Button[]{findViewById(R.id.instabug_annotation_arrow), findViewById(R.id.instabug_annotation_pen),
            findViewById(R.id.instabug_annotation_loop), findViewById(R.id.instabug_annotation_magnifier),
            findViewById(R.id.instabug_annotation_stamp)};
        Bitmap bitmap = null;
        if (screenshot != null) {
            try (InputStream in = getContentResolver().openInputStream(screenshot)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                InstabugSDKLogger.e(this, "cannot read the screenshot", e);
            }
        }
        if (bitmap == null) {
            annotation.setVisibility(View.GONE);
            findViewById(R.id.instabug_annotation_tools).setVisibility(View.GONE);
        } else {
            annotation.setScreenshot(bitmap);
        }
        for (int i = 0; i < tools.length; i++) {
            final int tool = i;
            tools[i].setOnClickListener(v -> chooseTool(tool));
        }
        chooseTool(AnnotationView.ARROW);
        findViewById(R.id.instabug_report_send).setOnClickListener(v -> send());
    }

    private void chooseTool(int tool) {
        annotation.tool = tool;
        int chosen = ContextCompat.getColor(this, R.color.primaryColour);
        for (int i = 0; i < tools.length; i++) {
            tools[i].setBackgroundTintList(ColorStateList.valueOf(i == tool ? chosen : Color.GRAY));
        }
    }

    private void send() {
        if (message.getText().toString().trim().isEmpty()
                && Arrays.stream(BugReporting.getOptions()).anyMatch(option -> option == BugReporting.COMMENT_FIELD_REQUIRED)) {
            Toast.makeText(this, R.string.instabug_str_comment_required, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri screenshot = null;
        if (annotation.screenshot != null) {
            try {
                screenshot = InitialScreenshotHelper.save(this, annotation.annotated(), "annotated_screenshot_");
            } catch (IOException e) {
                InstabugSDKLogger.e(this, "cannot keep the screenshot", e);
            }
        }
        BugReporting.send(new Report(type, message.getText().toString(), screenshot,
            UserStepsTracker.getInstance().buildReports(), NetworkLogStore.getLogsAsJson(), MiroBex.getInstance().getSnapshot()));
        finish();
    }

    /** The screenshot, fitted to the view, with the shapes drawn on it (in the screenshot's pixels). */
    public static class AnnotationView extends View {
        static final int ARROW = 0;
        static final int PEN = 1;
        static final int LOOP = 2;
        static final int MAGNIFIER = 3;
        static final int STAMP = 4;

        /** A shape with its live bounds and those it had when the gesture began. */
        private static final class Mark {
            final AnnotationShape shape;
            final ShapeRect bounds = new ShapeRect();
            final ShapeRect renderBounds = new ShapeRect();

            Mark(AnnotationShape shape) {
                this.shape = shape;
            }
        }

        private final List<Mark> marks = new ArrayList<>();
        private final Handle[] handles = {new Handle(), new Handle(), new Handle(), new Handle()};
        private final Matrix toView = new Matrix();
        private final Matrix toScreenshot = new Matrix();
        private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float strokeWidth;
        private final Bitmap stamp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap screenshot;
        int tool;
        // The gesture under way: where it began, the shape it works on, the handle held (or -1),
        // and for a new freehand line its path and points.
        private PointF down;
        private Mark current;
        private int handle;
        private Path path;
        private List<PointF> points;

        public AnnotationView(Context context, AttributeSet attrs) {
            super(context, attrs);
            strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
            penPaint.setColor(Color.RED);
            penPaint.setStyle(Paint.Style.STROKE);
            penPaint.setStrokeWidth(strokeWidth);
            penPaint.setStrokeCap(Paint.Cap.ROUND);
            penPaint.setStrokeJoin(Paint.Join.ROUND);
            stamp.eraseColor(Color.RED);
        }

        void setScreenshot(Bitmap bitmap) {
            screenshot = bitmap;
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit();
        }

        private void fit() {
            if (screenshot != null) {
                toView.setRectToRect(new RectF(0, 0, screenshot.getWidth(), screenshot.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                toView.invert(toScreenshot);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (screenshot == null) {
                return;
            }
            canvas.save();
            canvas.concat(toView);
            canvas.drawBitmap(screenshot, 0, 0, null);
            drawMarks(canvas, true);
            if (path != null) {
                canvas.drawPath(path, penPaint);
            }
            canvas.restore();
        }

        private void drawMarks(Canvas canvas, boolean withHandles) {
            for (Mark mark : marks) {
                if (mark.shape instanceof StampShape) {
                    // A stamp takes its bounds as its own bitmap's pixels: that bitmap is mapped onto its place.
                    ShapeRect own = new ShapeRect();
                    own.set(0, 0, ((StampShape) mark.shape).bitmap.getWidth(), ((StampShape) mark.shape).bitmap.getHeight());
                    Matrix place = new Matrix();
                    place.setRectToRect(own, mark.bounds, Matrix.ScaleToFit.FILL);
                    canvas.save();
                    canvas.concat(place);
                    mark.shape.draw(canvas, own, own);
                    canvas.restore();
                } else {
                    mark.shape.draw(canvas, mark.bounds, mark.renderBounds);
                }
                if (withHandles && mark.shape.getSelected()) {
                    mark.shape.drawHandles(canvas, mark.bounds, handles);
                }
            }
        }

        /** A copy of the screenshot with the shapes drawn on it. */
        Bitmap annotated() {
            Bitmap copy = screenshot.copy(Bitmap.Config.ARGB_8888, true);
            drawMarks(new Canvas(copy), false);
            return copy;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] xy = {event.getX(), event.getY()};
            toScreenshot.mapPoints(xy);
            PointF at = new PointF(xy[0], xy[1]);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    begin(at);
                    break;
                case MotionEvent.ACTION_MOVE:
                    follow(at);
                    break;
                case MotionEvent.ACTION_UP:
                    follow(at);
                    end();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    end();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        private void begin(PointF at) {
            down = at;
            current = null;
            handle = -1;
            for (Mark mark : marks) {
                if (mark.shape.getSelected()) {
                    handle = handleAt(mark, at);
                    current = handle < 0 ? null : mark;
                }
            }
            for (int i = marks.size() - 1; current == null && i >= 0; i--) {
                if (marks.get(i).shape.contains(at, marks.get(i).bounds)) {
                    current = marks.get(i);
                }
            }
            select(current);
            if (current == null && tool == PEN) {
                path = new Path();
                path.moveTo(at.x, at.y);
                points = new ArrayList<>();
                points.add(at);
            } else if (current == null && tool == ARROW) {
                Arrow arrow = new Arrow(at, new PointF(at.x, at.y), Color.RED, strokeWidth);
                arrow.setStyle("arrow");
                current = new Mark(arrow);
                handle = 1;
                marks.add(current);
                arrow.moveEnd(at.x, at.y, current.bounds);
                select(current);
            } else if (current == null) {
                // A loop is dragged out from the touch by its bottom-right corner; a magnifier (of the
                // screenshot) and a stamp are put over the touch, 48dp across.
                AnnotationShape shape = tool == LOOP ? new LoopShape(Color.RED, strokeWidth, 0)
                    : tool == MAGNIFIER ? new Magnifier(screenshot) : new StampShape(stamp, getContext());
                float half = tool == LOOP ? 0 : 24 * getResources().getDisplayMetrics().density;
                current = new Mark(shape);
                current.bounds.set(at.x - half, at.y - half, at.x + half, at.y + half);
                current.renderBounds.set(current.bounds);
                handle = tool == LOOP ? 2 : -1;
                marks.add(current);
                select(current);
            }
        }

        /**
         * The handle of the mark under the point: an arrow's start or end, a magnifier's one (the
         * bottom-right, where it was last drawn), another shape's corner.
         */
        private int handleAt(Mark mark, PointF at) {
            PointF[] grips = mark.shape instanceof Arrow ? new PointF[]{((Arrow) mark.shape).start, ((Arrow) mark.shape).end}
                : mark.shape instanceof Magnifier ? new PointF[]{null, null, ((Magnifier) mark.shape).handlePoint}
                : mark.bounds.corners();
            for (int i = 0; i < grips.length; i++) {
                if (grips[i] != null && Math.hypot(grips[i].x - at.x, grips[i].y - at.y) < 40) {
                    return i;
                }
            }
            return -1;
        }

        private void follow(PointF at) {
            if (path != null) {
                path.lineTo(at.x, at.y);
                points.add(at);
            } else if (current != null && handle < 0) {
                current.shape.moveBy(current.bounds, current.renderBounds, (int) (at.x - down.x), (int) (at.y - down.y));
            } else if (current != null && current.shape instanceof Arrow) {
                if (handle == 0) {
                    ((Arrow) current.shape).moveStart(at.x, at.y, current.bounds);
                } else {
                    ((Arrow) current.shape).moveEnd(at.x, at.y, current.bounds);
                }
            } else if (current != null) {
                ShapeRect bounds = current.bounds;
                if (handle == 0 || handle == 3) {
                    bounds.left = at.x;
                } else {
                    bounds.right = at.x;
                }
                if (handle < 2) {
                    bounds.top = at.y;
                } else {
                    bounds.bottom = at.y;
                }
                bounds.sort();
            }
        }

        private void end() {
            if (path != null) {
                if (points.size() > 1) {
                    current = new Mark(new FreehandShape(path, strokeWidth, penPaint, points));
                    current.bounds.set(((FreehandShape) current.shape).bounds);
                    current.renderBounds.set(current.bounds);
                    marks.add(current);
                    select(current);
                }
                path = null;
            }
            if (current != null && (current.shape instanceof Arrow
                    && ((Arrow) current.shape).start.equals(((Arrow) current.shape).end.x, ((Arrow) current.shape).end.y)
                    || current.shape instanceof LoopShape && current.bounds.isEmpty())) {
                // A tap draws no arrow or loop.
                marks.remove(current);
            } else if (current != null) {
                current.shape.resize(current.bounds, current.renderBounds, false);
                current.bounds.copyFrom(current.renderBounds);
            }
        }

        private void select(Mark selected) {
            for (Mark mark : marks) {
                mark.shape.setSelected(mark == selected);
            }
        }
    }
}
