package app.instabug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.invocation.triggers.FloatingButtonManager;
import app.invocation.triggers.ShakeTrigger;
import app.invocation.triggers.TwoFingerSwipeTrigger;
import app.kobold.BaseActivity;
import app.mirobex.MiroBex;
import app.sdk.core.tracking.UserStepsTracker;
import app.storage.model.UserStep;

import com.instabug.bug.BugReporting;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InvocationDialogActivity;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** The feedback SDK's part 1 from the app's start: triggers, prompt, user steps, session profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppFeedbackTest {

    @Test
    public void feedbackOnAboutPutsTheFloatingButtonOnTheScreenAndItOpensThePrompt() throws Exception {
        BaseActivity.floatingButtonShown = false;
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.main_appBar_infoButton).performClick();
        AppStart.idle();
        activity.findViewById(R.id.about_feedback_button).performClick();
        AppStart.idle();

        View button = activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button);
        assertTrue(button.isShown() && button.getWidth() > 0);
        picture(activity, "target/floating-button.png");

        button.performClick();
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.getWindow().getDecorView().findViewById(com.instabug.library.R.id.instabug_floating_button));
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof FloatingButtonManager);

        // Back on the screen, the button is back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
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
        InvocationDialogActivity prompt = Robolectric.buildActivity(InvocationDialogActivity.class, intent).setup().visible().get();
        AppStart.idle();

        View root = prompt.getWindow().getDecorView();
        assertNotNull(AppStart.findText(root, "Report a bug"));
        assertNotNull(AppStart.findText(root, "Send feedback"));
        assertNotNull(AppStart.findText(root, "Powered by Instabug"));
        picture(prompt, "target/prompt.png");

        ShadowLog.clear();
        ListView options = prompt.findViewById(com.instabug.library.R.id.instabug_prompt_options);
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertTrue(prompt.isFinishing());
        boolean feedbackStarted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BugReporting")) {
            feedbackStarted |= item.msg.startsWith("feedback chosen");
        }
        assertTrue(feedbackStarted);
    }

    @Test
    public void aShakeOrATwoFingerSwipeLeftOpensThePromptWhenTheyAreOn() throws Exception {
        MainActivity activity = AppStart.launch();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BugReporting.setInvocationEvents(InstabugInvocationEvent.SHAKE, InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT);

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 5f, 9.8f}).build());
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof ShakeTrigger);

        swipeLeftWithTwoFingers(activity);
        assertEquals(InvocationDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InvocationManager.getInstance().getLastUsedInvoker() instanceof TwoFingerSwipeTrigger);
    }

    @Test
    public void tapsAndScreensAreRecordedAsUserSteps() throws Exception {
        UserStepsTracker.getInstance().steps.clear();
        MainActivity activity = AppStart.launch();
        View info = activity.findViewById(R.id.main_appBar_infoButton);
        int[] at = new int[2];
        info.getLocationInWindow(at);
        tap(activity, at[0] + info.getWidth() / 2f, at[1] + info.getHeight() / 2f);
        AppStart.idle();

        List<String> steps = new ArrayList<>();
        for (UserStep step : UserStepsTracker.getInstance().steps) {
            steps.add(step.getType() + " " + step.getScreen() + (step.getTarget() == null ? "" : " " + step.getTarget()));
        }
        int tapAt = steps.indexOf("TAP MainActivity main_appBar_infoButton");
        assertTrue(steps.toString(), tapAt > steps.indexOf("FRAGMENT_RESUMED MainFragment"));
        assertTrue(steps.toString(), steps.lastIndexOf("FRAGMENT_RESUMED AboutFragment") > tapAt);
    }

    @Test
    public void theSessionProfilerSamplesWhileTheAppIsOnScreen() throws Exception {
        MiroBex profiler = MiroBex.getInstance();
        int before = profiler.getSnapshot().size();
        MainActivity activity = AppStart.launch();
        int started = awaitSamplesAbove(profiler, before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitSamplesAbove(profiler, started);

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        int stopped = awaitSamplesSettled(profiler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, awaitSamplesSettled(profiler));
    }

    private static int awaitSamplesAbove(MiroBex profiler, int count) throws InterruptedException {
        for (int i = 0; i < 100 && profiler.getSnapshot().size() <= count; i++) {
            Thread.sleep(50);
        }
        assertTrue(profiler.getSnapshot().size() > count);
        return profiler.getSnapshot().size();
    }

    private static int awaitSamplesSettled(MiroBex profiler) throws InterruptedException {
        int count;
        do {
            count = profiler.getSnapshot().size();
            Thread.sleep(300);
        } while (profiler.getSnapshot().size() != count);
        return count;
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Two fingers, 100 px apart, move 300 px to the left in 60 ms and lift. */
    private static void swipeLeftWithTwoFingers(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 1, 0));
        decor.dispatchTouchEvent(touch(down, 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
        for (int step = 1; step <= 6; step++) {
            decor.dispatchTouchEvent(touch(down, 5 + step * 10, MotionEvent.ACTION_MOVE, 2, step * 50));
        }
        decor.dispatchTouchEvent(touch(down, 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        decor.dispatchTouchEvent(touch(down, 75, MotionEvent.ACTION_UP, 1, 300));
    }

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

    static void picture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
