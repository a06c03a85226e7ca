/*
 * Runs the app against a local FeedbackServer stub and checks the survey and announcement screens
 * the SDK starts: what they show, how they answer taps and what reaches the server. Before each
 * test the stub is started and NetworkManager.baseUrl pointed at it, ahead of AppStart.launch(),
 * which begins the session that fetches the offers. After each test both are undone. Tests
 * withdraw surveys on the stub to reach the offer behind them. The SDK waits on network replies,
 * so nextScreen and await poll for up to about 10 s, 400 times 25 ms apart.
 */
package app.instabug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.sdk.survey.settings.SurveyCallbacks;

import com.google.gson.JsonArray;
import com.instabug.library.network.NetworkManager;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.feedback.FeedbackServer;

/** The feedback SDK's part 3 from the app's start: surveys and announcements shown, answered and submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveysTest {
    /**
     * A fresh stub for each test, closed after it.
     */
    private FeedbackServer server;

    /** The surveys are fetched as a session starts, in AppStart.launch(), after this. */
    @Before
    public void startServer() throws Exception {
        server = FeedbackServer.start();
        NetworkManager.baseUrl = server.apiUrl();
    }

    @After
    public void stopServer() {
        // The base URL is static, so it is cleared so that later tests do not call a closed
        // server.
        NetworkManager.baseUrl = null;
        server.close();
    }

    @Test
    public void theSessionShowsTheSurveyWhoseAnswersReachTheServerThenThanks() throws Exception {
        MainActivity app = AppStart.launch();
        ActivityController<SurveyActivity> survey = open(SurveyActivity.class, app);
        // The announcement with id 10 is already cached when the survey opens, though the survey
        // is shown first.
        assertNotNull(AnnouncementCacheManager.getAnnouncement(10));
        View root = survey.get().getWindow().getDecorView();
        assertNotNull(AppStart.findText(root, "How do you usually travel?"));
        picture(survey.get(), "target/survey.png");

        AppStart.findText(root, "Submit").performClick();
        // Submitting with no choice is refused with a toast.
        assertEquals("Please choose an answer", ShadowToast.getTextOfLatestToast());

        AppStart.findText(root, "Train").performClick();
        AppStart.idle();
        AppStart.findText(root, "Every week").performClick();
        AppStart.idle();
        await(() -> !server.surveys.answers(1).isEmpty());
        // Both answers arrive as one submission for survey 1, in the order they were chosen.
        assertEquals(Collections.singletonList(Arrays.asList("Train", "Every week")), server.surveys.answers(1));
        assertNotNull(AppStart.findText(root, "Thank you!"));
        assertNotNull(AppStart.findText(root, "Powered by Instabug"));
        picture(survey.get(), "target/survey-thanks.png");
    }

    @Test
    public void aStoreRatingSurveySendsTheUserToTheAppsStorePage() throws Exception {
        // With survey 1 removed, the session offers the one behind it.
        server.surveys.withdraw(1);
        ActivityController<SurveyActivity> survey = open(SurveyActivity.class, AppStart.launch());
        // The check that the app is live went to the server on this machine.
        await(SurveyCallbacks::isAppLive);

        // This answer sends the user out of the SDK's screen to the app's store page.
        AppStart.findText(survey.get().getWindow().getDecorView(), "Love it").performClick();
        Intent store = shadowOf(survey.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pellerex.kobold", store.getDataString());
    }

    @Test
    public void anAnnouncementShowsItsPictureAndItsDismissalReachesTheServer() throws Exception {
        // Both surveys are removed so the announcement is what the session offers.
        server.surveys.withdraw(1);
        server.surveys.withdraw(2);
        ActivityController<AnnouncementActivity> announcement = open(AnnouncementActivity.class, AppStart.launch());
        View root = announcement.get().getWindow().getDecorView();
        assertNotNull(AppStart.findText(root, "Live trip updates"));
        ImageView image = root.findViewById(com.instabug.survey.R.id.instabug_announcement_image);
        // The placeholder picture's amber disc, fetched from the server.
        assertEquals(0xFFFFB300, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(160, 80));
        picture(announcement.get(), "target/announcement.png");

        AppStart.findText(root, "Not now").performClick();
        assertTrue(announcement.get().isFinishing());
        await(() -> !server.announcements.responses(10).isEmpty());
        JsonArray events = server.announcements.responses(10).get(0).getAsJsonArray("events");
        // The dismissal is the last of the recorded events.
        assertEquals("dismiss", events.get(events.size() - 1).getAsJsonObject().get("event_type").getAsString());
    }

    @Test
    public void anAnnouncementRestoredFromItsSavedStateSendsTheAnswerTapped() throws Exception {
        server.surveys.withdraw(1);
        server.surveys.withdraw(2);
        ActivityController<AnnouncementActivity> shown = open(AnnouncementActivity.class, AppStart.launch());
        // The screen comes back from its saved state as after the process was ended: through a
        // parcel, so its page's arguments are a copy.
        Bundle saved = new Bundle();
        // Pause, stop, save and destroy, in the order Android uses when it ends the process.
        shown.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts from the first byte written.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the test's class loader, the bundle could not rebuild the SDK's own parcelable
        // types when read.
        restored.setClassLoader(getClass().getClassLoader());
        ActivityController<AnnouncementActivity> again =
                Robolectric.buildActivity(AnnouncementActivity.class, shown.getIntent()).setup(restored).visible();
        AppStart.idle();

        AppStart.findText(again.get().getWindow().getDecorView(), "Got it").performClick();
        await(() -> !server.announcements.responses(10).isEmpty());
        JsonArray answers = server.announcements.responses(10).get(0).getAsJsonArray("responses");
        // The first response carries the answer tapped on the restored page.
        assertEquals("Got it", answers.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void aDismissedSurveyIsNotOfferedInTheNextSession() throws Exception {
        MainActivity app = AppStart.launch();
        ActivityController<SurveyActivity> survey = open(SurveyActivity.class, app);
        survey.get().findViewById(com.instabug.survey.R.id.survey_partial_close_btn).performClick();
        assertTrue(survey.get().isFinishing());
        // The closed survey is taken through the rest of its lifecycle before the app's next
        // session.
        survey.pause().stop().destroy();

        // The app leaves the screen and comes back: the next session offers the next survey.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(app);
        instrumentation.callActivityOnStop(app);
        instrumentation.callActivityOnRestart(app);
        instrumentation.callActivityOnStart(app);
        // Leaving and returning runs a full pause, stop, restart, start and resume cycle, which
        // starts a new session.
        instrumentation.callActivityOnResume(app);
        Intent next = nextScreen(app);
        // Survey 2 is offered, so survey 1 was not offered again.
        assertEquals(2L, ((Survey) next.getSerializableExtra("survey")).getId());
    }

    /** The screen the SDK starts over the app, taken through its start as Android would. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity app) throws Exception {
        Intent intent = nextScreen(app);
        // Fails early if the SDK started a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        AppStart.idle();
        return screen;
    }

    /** Runs the main thread until the SDK, having heard from the server, starts a screen. */
    private static Intent nextScreen(Activity app) throws Exception {
        // Each round runs the main thread's pending work before checking, then sleeps 25 ms so the
        // server's replies can arrive.
        for (int i = 0; i < 400; i++) {
            AppStart.idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen was started");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        // Checked again after the loop, so a condition never met fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static void picture(Activity activity, String file) throws Exception {
        // One second of the main looper's clock lets delayed posts, such as image loads and
        // animations, finish before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.picture(activity, file);
    }
}
