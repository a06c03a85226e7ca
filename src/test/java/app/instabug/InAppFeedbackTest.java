/*
 * Drives the app under Robolectric from its launch through the in-app feedback SDK: the floating
 * button that About's feedback button brings up, the prompt it opens, the report screen and its
 * annotation tools, the shake and two-finger-swipe triggers, the recorded user steps and the
 * session profiler. Taps, drags and swipes are built as real touch streams by tap, tapOn, drag and
 * swipeLeftWithTwoFingers. They are sent to the decor view or the annotation view, so the SDK's
 * own touch handling receives them. The report tests share reportABug, which walks About, the
 * floating button, the prompt's first option and the capture-consent screen, and returns the
 * report screen's intent. Some SDK state is static and outlives a test, including the
 * floating-button flag, the tracker's steps, the report list and the profiler's samples. Tests
 * therefore reset it or measure against what was there before.
 */
package app.instabug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import annotation.shapes.LoopShape;
import annotation.shapes.ShapeRect;
import app.invocation.triggers.FloatingButtonManager;
import app.invocation.triggers.ShakeTrigger;
import app.invocation.triggers.TwoFingerSwipeTrigger;
import app.kobold.BaseActivity;
import app.mirobex.MiroBex;
import app.sdk.core.tracking.UserStepsTracker;
import app.storage.model.Report2;
import app.storage.model.UserStep;

import com.instabug.bug.BugReporting;
import com.instabug.bug.ReportActivity;
import com.instabug.library.internal.video.RequestPermissionActivity;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InvocationDialogActivity;
import com.instabug.library.model.Report;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import storage.networklog.NetworkLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The feedback SDK from the app's start: triggers, prompt, bug report, user steps, session profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppFeedbackTest {

    @Test
    public void feedbackOnAboutPutsTheFloatingButtonOnTheScreenAndItOpensThePrompt() throws Exception {
        // Cleared first because the flag is static, and a value left by another test would carry
        // into this one.
        BaseActivity.floatingButtonShown = false;
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.main_appBar_infoButton).performClick();
        AppStart.idle();
        activity.findViewById(R.id.about_feedback_button).performClick();
        AppStart.idle();

        // Searched from the decor view, so the button is found wherever in the window it was
        // attached.
        View button = activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button);
        // isShown alone would also pass for a view of zero width; the width check shows it was
        // laid out.
        assertTrue(button.isShown() && button.getWidth() > 0);
        AppStart.picture(activity, "target/floating-button.png");

        button.performClick();
        // Robolectric records a started activity instead of launching it, so the prompt's intent
        // is read back from the shadow.
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // While the prompt is up, the button is no longer in the window.
        assertNull(activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button));
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof FloatingButtonManager);

        // Back on the screen, the button is back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pausing and resuming stands for returning from the prompt; the button must be attached
        // again on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertTrue(activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button).isShown());
    }

    @Test
    public void thePromptListsTheConfiguredReportsAndRunsTheOneChosen() throws Exception {
        MainActivity activity = AppStart.launch();
        activity.deactivate();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The app turns screenshot attachments off: none is taken before the prompt.
        assertNull(intent.getParcelableExtra(InvocationDialogActivity.EXTRA_SCREENSHOT));
        // The recorded intent is turned into a live prompt, taken through its lifecycle to resumed
        // and visible, since nothing starts it on its own.
        InvocationDialogActivity prompt = Robolectric.buildActivity(InvocationDialogActivity.class, intent).setup().visible().get();
        AppStart.idle();

        View root = prompt.getWindow().getDecorView();
        assertNotNull(AppStart.findText(root, "Report a bug"));
        assertNotNull(AppStart.findText(root, "Send feedback"));
        assertNotNull(AppStart.findText(root, "Powered by Instabug"));
        AppStart.picture(prompt, "target/prompt.png");

        ListView options = prompt.findViewById(com.instabug.library.R.id.instabug_prompt_options);
        // Position 1 is the second entry; the extras checked below show it is feedback.
        options.performItemClick(options.getChildAt(1), 1, 1);
        // Choosing an option closes the prompt as it starts the next screen.
        assertTrue(prompt.isFinishing());
        // Feedback opens the report screen at once, without a screenshot.
        Intent report = shadowOf(prompt).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(BugReporting.REPORT_TYPE_FEEDBACK, report.getIntExtra(ReportActivity.EXTRA_TYPE, -1));
        assertNull(report.getParcelableExtra(ReportActivity.EXTRA_SCREENSHOT));
    }

    @Test
    public void aBugReportKeepsTheMessageTheAnnotatedScreenshotTheTapsAndTheNetworkLog() throws Exception {
        MainActivity activity = AppStart.launch();
        Intent intent = reportABug(activity);
        // The screenshot comes as a file Uri; it is compared pixel for pixel with a fresh render
        // of the app window.
        Bitmap screen = read(intent.getParcelableExtra(ReportActivity.EXTRA_SCREENSHOT));
        assertTrue(screen.sameAs(AppStart.picture(activity, "target/report-from.png")));

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().visible().get();
        AppStart.idle();
        View canvas = report.findViewById(com.instabug.library.R.id.instabug_annotation);
        // Coordinates are in screenshot pixels. With the tool the screen starts on, this draws the
        // arrow from (150, 300) to (550, 300).
        drag(canvas, screen, 150, 300, 550, 300);
        report.findViewById(com.instabug.library.R.id.instabug_annotation_pen).performClick();
        // With the pen, a freehand line through six points; (350, 900) lies on it.
        drag(canvas, screen, 150, 800, 250, 870, 350, 900, 450, 870, 550, 800);
        // Pressing at (350, 300), on the arrow's line, and dragging to (350, 550) moves the whole
        // arrow 250 px down. That is why (250, 550) turns red and (250, 300) matches the untouched
        // screen.
        drag(canvas, screen, 350, 300, 350, 550);
        AppStart.picture(report, "target/report-screen.png");
        // Pressing on the arrow's end, now at (550, 550), and dragging it to (650, 550) stretches
        // the arrow, so (620, 550) turns red.
        drag(canvas, screen, 550, 550, 650, 550);
        ((EditText) report.findViewById(com.instabug.library.R.id.instabug_report_message)).setText("No times on About");
        // The SDK's own request at the start (the user attribute sync) reaches the network log.
        for (long end = System.currentTimeMillis() + 10_000;
             !NetworkLogStore.getLogsAsJson().contains("users\\/attributes") && System.currentTimeMillis() < end; ) {
            // The loop stops on either condition, so a timeout is not a failure here; the check on
            // sent.networkLog below is what fails if the entry never arrives.
            Thread.sleep(20);
        }
        report.findViewById(com.instabug.library.R.id.instabug_report_send).performClick();

        List<Report> reports = BugReporting.getReports();
        // The report list keeps reports from earlier tests, so the one just sent is the last.
        Report sent = reports.get(reports.size() - 1);
        assertEquals("No times on About", sent.message);
        Bitmap annotated = read(sent.screenshot);
        assertEquals(Color.RED, annotated.getPixel(250, 550));   // the arrow, moved down
        assertEquals(screen.getPixel(250, 300), annotated.getPixel(250, 300));   // and gone from where it was
        assertEquals(Color.RED, annotated.getPixel(620, 550));   // its end, dragged by its handle
        assertEquals(Color.RED, annotated.getPixel(350, 900));   // the freehand line
        // Set by any step in the report that is a tap on the info button; reportABug's tapOn
        // produces that tap.
        boolean tapped = false;
        for (Report2 step : sent.userSteps) {
            tapped |= step.getType() == UserStep.StepType.TAP && "main_appBar_infoButton".equals(step.details.target);
        }
        assertTrue(tapped);
        assertTrue(sent.networkLog.contains("users\\/attributes"));   // JSON escapes the slash
        // The profiler must have recorded something for the session the report belongs to.
        assertTrue(sent.sessionProfile.size() > 0);
    }

    @Test
    public void aBugReportNeedsAComment() throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportABug(AppStart.launch())).setup().visible().get();
        // The count before sending is also the index the next report takes, which the last check
        // uses.
        int kept = BugReporting.getReports().size();
        report.findViewById(com.instabug.library.R.id.instabug_report_send).performClick();
        // An empty message is refused with a toast, and no report is added.
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, BugReporting.getReports().size());

        ((EditText) report.findViewById(com.instabug.library.R.id.instabug_report_message)).setText("Times missing");
        report.findViewById(com.instabug.library.R.id.instabug_report_send).performClick();
        assertEquals("Times missing", BugReporting.getReports().get(kept).message);
    }

    @Test
    public void theReportScreenDrawsALoopAMagnifierAndAStampBesideAnArrow() throws Exception {
        Intent intent = reportABug(AppStart.launch());
        Bitmap screen = read(intent.getParcelableExtra(ReportActivity.EXTRA_SCREENSHOT));
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().visible().get();
        AppStart.idle();
        View canvas = report.findViewById(com.instabug.library.R.id.instabug_annotation);
        // Arrow first, then the loop tool. The loop fills the box (150, 450)–(350, 600), whose
        // left side meets its vertical middle at (150, 525).
        drag(canvas, screen, 150, 300, 550, 300);
        report.findViewById(com.instabug.library.R.id.instabug_annotation_loop).performClick();
        drag(canvas, screen, 150, 450, 350, 600);
        report.findViewById(com.instabug.library.R.id.instabug_annotation_magnifier).performClick();
        // A drag that starts and ends on one point acts as a tap. It places the magnifier on the
        // app bar, so the bar's pixel from (450, 50) appears enlarged down at (450, 140).
        drag(canvas, screen, 450, 112, 450, 112);
        report.findViewById(com.instabug.library.R.id.instabug_annotation_stamp).performClick();
        // The first tap puts the stamp at (300, 900); the next drag picks it up there and moves it
        // to (500, 1000).
        drag(canvas, screen, 300, 900, 300, 900);
        drag(canvas, screen, 300, 900, 500, 1000);
        AppStart.picture(report, "target/report-shapes.png");
        ((EditText) report.findViewById(com.instabug.library.R.id.instabug_report_message)).setText("Shapes");
        report.findViewById(com.instabug.library.R.id.instabug_report_send).performClick();

        List<Report> reports = BugReporting.getReports();
        Bitmap annotated = read(reports.get(reports.size() - 1).screenshot);
        assertEquals(Color.RED, annotated.getPixel(250, 300));   // the arrow
        assertEquals(Color.RED, annotated.getPixel(150, 525));   // the loop's left side
        assertEquals(screen.getPixel(450, 50), annotated.getPixel(450, 140));   // the magnified app bar, reaching below it
        assertEquals(Color.RED, annotated.getPixel(500, 1000));   // the stamp, moved
        assertEquals(screen.getPixel(300, 900), annotated.getPixel(300, 900));   // and gone from where it was put
    }

    @Test
    public void aLoopTurnedAQuarterIsTheOvalOfItsBounds() {
        // A box 200 wide and 150 tall. Turned 90 degrees, the loop must still fill this same box
        // exactly, not a swapped 150 by 200 one.
        ShapeRect bounds = new ShapeRect();
        bounds.set(150, 450, 350, 600);
        RectF drawn = new RectF();
        // exact = true makes computeBounds measure the curve itself rather than its control
        // points.
        new LoopShape(Color.RED, 4f, 90).buildPath(bounds).computeBounds(drawn, true);
        assertEquals(new RectF(150, 450, 350, 600), drawn);
    }

    @Test
    public void aShakeOrATwoFingerSwipeLeftOpensThePromptWhenTheyAreOn() throws Exception {
        MainActivity activity = AppStart.launch();
        // The accelerometer is added to the shadow sensor manager so the shake trigger has a
        // sensor to listen on.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Both events are turned on together; the test then fires one of each.
        BugReporting.setInvocationEvents(InstabugInvocationEvent.SHAKE, InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT);

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 5f, 9.8f}).build());
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof ShakeTrigger);

        // The swipe goes through the decor view, where it again opens the prompt.
        swipeLeftWithTwoFingers(activity);
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof TwoFingerSwipeTrigger);
    }

    @Test
    public void tapsAndScreensAreRecordedAsUserSteps() throws Exception {
        // Cleared so that indexOf finds only the steps from this launch.
        UserStepsTracker.getInstance().steps.clear();
        MainActivity activity = AppStart.launch();
        View info = activity.findViewById(R.id.main_appBar_infoButton);
        int[] at = new int[2];
        info.getLocationInWindow(at);
        // A down and up pair on the decor view at the button's centre, in window coordinates,
        // instead of performClick, so the tap takes the window's touch path.
        tap(activity, at[0] + info.getWidth() / 2f, at[1] + info.getHeight() / 2f);
        AppStart.idle();

        List<String> steps = new ArrayList<>();
        for (UserStep step : UserStepsTracker.getInstance().steps) {
            // Each step becomes "TYPE screen" plus " target" when there is one.
            steps.add(step.getType() + " " + step.getScreen() + (step.getTarget() == null ? "" : " " + step.getTarget()));
        }
        // indexOf gives -1 when the tap is missing, which fails the next check whether or not
        // MainFragment's step is there.
        int tapAt = steps.indexOf("TAP MainActivity main_appBar_infoButton");
        assertTrue(steps.toString(), tapAt > steps.indexOf("FRAGMENT_RESUMED MainFragment"));
        // lastIndexOf, so an earlier AboutFragment resume does not hide the one the tap caused.
        assertTrue(steps.toString(), steps.lastIndexOf("FRAGMENT_RESUMED AboutFragment") > tapAt);
    }

    @Test
    public void theSessionProfilerSamplesWhileTheAppIsOnScreen() throws Exception {
        MiroBex profiler = MiroBex.getInstance();
        // The profiler is shared, so the count left by earlier tests is taken as the baseline.
        int before = profiler.getSnapshot().size();
        MainActivity activity = AppStart.launch();
        int started = awaitSamplesAbove(profiler, before);
        // Runs two seconds of the main looper's clock; sampling must keep adding entries over it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitSamplesAbove(profiler, started);

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // After pause and stop, wait until the count holds still. Two more seconds must then add
        // nothing.
        int stopped = awaitSamplesSettled(profiler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, awaitSamplesSettled(profiler));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), for the count to pass the one given. It
     * fails otherwise and returns the new size as the next baseline.
     */
    private static int awaitSamplesAbove(MiroBex profiler, int count) throws InterruptedException {
        for (int i = 0; i < 100 && profiler.getSnapshot().size() <= count; i++) {
            Thread.sleep(50);
        }
        assertTrue(profiler.getSnapshot().size() > count);
        return profiler.getSnapshot().size();
    }

    /**
     * Settled once two reads 300 ms apart agree; that count is returned.
     */
    private static int awaitSamplesSettled(MiroBex profiler) throws InterruptedException {
        int count;
        do {
            count = profiler.getSnapshot().size();
            Thread.sleep(300);
        } while (profiler.getSnapshot().size() != count);
        return count;
    }

    /**
     * From the app's start: About, "Send feedback", the floating button, "Report a bug"; the intent of
     * the report screen, with the screenshot taken for it.
     */
    private static Intent reportABug(MainActivity activity) {
        BaseActivity.floatingButtonShown = false;
        // tapOn rather than performClick, so the tap on the info button is recorded as a user step
        // that the report can carry.
        tapOn(activity, activity.findViewById(R.id.main_appBar_infoButton));
        AppStart.idle();
        tapOn(activity, activity.findViewById(R.id.about_feedback_button));
        AppStart.idle();
        activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button).performClick();
        InvocationDialogActivity prompt = Robolectric.buildActivity(InvocationDialogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        ListView options = prompt.findViewById(com.instabug.library.R.id.instabug_prompt_options);
        // Position 0 is "Report a bug".
        options.performItemClick(options.getChildAt(0), 0, 0);

        // Capturing the screen needs the user's consent, which can't be given here: the app's window is drawn.
        RequestPermissionActivity consent = Robolectric.buildActivity(RequestPermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The capture request the consent screen started is answered with RESULT_CANCELED.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Gives the main looper half a second so the screen can be taken and the report screen
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The intent of the report screen, carrying the screenshot's Uri.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void tapOn(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, where the decor view expects its touches.
        tap(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger down, through the points given (x, y in the screenshot's pixels) and up on the annotation view. */
    private static void drag(View canvas, Bitmap screenshot, float... xy) {
        // Maps screenshot pixels onto the view as a centred fit. For a 600x800 view and a 720x1280
        // screenshot, scale = min(0.833, 0.625) = 0.625 and left = (600 − 450) / 2 = 75, top = 0,
        // so (150, 300) lands at (168.75, 187.5).
        float scale = Math.min(canvas.getWidth() / (float) screenshot.getWidth(), canvas.getHeight() / (float) screenshot.getHeight());
        float left = (canvas.getWidth() - screenshot.getWidth() * scale) / 2;
        float top = (canvas.getHeight() - screenshot.getHeight() * scale) / 2;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down, the last pair the up, and any between are moves. Event
            // times step 10 ms per pair.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, left + xy[i] * scale, top + xy[i + 1] * scale, 0));
        }
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Two fingers, 100 px apart, move 300 px to the left in 60 ms and lift. */
    private static void swipeLeftWithTwoFingers(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Finger 0 goes down at (500, 500).
        decor.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 1, 0));
        // Five ms later finger 1 goes down at (500, 600); its index 1 is packed into the action's
        // pointer-index bits.
        decor.dispatchTouchEvent(touch(down, 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
        for (int step = 1; step <= 6; step++) {
            // Six moves at 15–65 ms, each 50 px further left, ending 300 px left at x = 200.
            decor.dispatchTouchEvent(touch(down, 5 + step * 10, MotionEvent.ACTION_MOVE, 2, step * 50));
        }
        // Finger 1 lifts first, at 70 ms, and finger 0 lifts at 75 ms, which ends the gesture.
        decor.dispatchTouchEvent(touch(down, 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        decor.dispatchTouchEvent(touch(down, 75, MotionEvent.ACTION_UP, 1, 300));
    }

    /**
     * Builds one event with pointer i at (500 − movedLeft, 500 + 100·i), ids 0 upward, finger tool
     * type, precision 1 and no meta, button or edge flags.
     */
    private static MotionEvent touch(long downTime, long after, int action, int fingers, float movedLeft) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 - movedLeft;
            coords[i].y = 500 + i * 100;
        }
        return MotionEvent.obtain(downTime, downTime + after, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Opens the Uri's path as a plain file; decodeStream gives null for data it cannot decode.
     */
    private static Bitmap read(Uri file) throws Exception {
        try (FileInputStream in = new FileInputStream(file.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
