/*
 * End-to-end tests of the feedback SDK's feature requests as the app opens them. The SDK's network
 * is pointed at a local feedback server for the whole class. Each test launches the main activity,
 * opens the invocation prompt, picks its third option and builds the feature requests screen from
 * the intent that follows. Work runs on other threads, so await polls a condition while idling the
 * app, for up to ten seconds. The server is started once for the class, and the vote test brings
 * the count back to where it started.
 */
package app.instabug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.user.UserIdentity;

import com.instabug.bug.BugReporting;
import com.instabug.featuresrequest.ui.FeatureRequestsActivity;
import com.instabug.library.R;
import com.instabug.library.invocation.invocationdialog.InvocationDialogActivity;
import com.instabug.library.network.NetworkManager;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.feedback.FeedbackServer;

/** The feedback SDK's feature requests from the app's start, served by the feedback server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeatureRequestsTest {
    private static final String TITLE = "Live departures on the home screen";
    /**
     * One server is shared by every test; it is started before the first test and closed after the
     * last.
     */
    private static FeedbackServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FeedbackServer.start();
        // Setting the SDK's base URL sends its requests to the local server. The URL is set back
        // to null after the class.
        NetworkManager.baseUrl = server.apiUrl();
    }

    @AfterClass
    public static void stopServer() {
        NetworkManager.baseUrl = null;
        server.close();
    }

    @Test
    public void thePromptOpensFeatureRequestsAndARequestShowsItsTimeline() throws Exception {
        MainActivity activity = AppStart.launch();
        FeatureRequestsActivity screen = openFromThePrompt(activity);
        // Saves a rendered picture of the list under target.
        AppStart.picture(screen, "target/feature-requests.png");

        View root = openDetails(screen);
        assertNotNull(AppStart.findText(root, "Vote · 12"));
        assertNotNull(AppStart.findText(root, "Kobold team"));
        assertNotNull(AppStart.findText(root, "Anonymous"));
        assertNotNull(AppStart.findText(root, " PLANNED"));
        // The long comment starts collapsed and ends in a "more" link. Calling its first
        // ClickableSpan expands it, so it then ends in "less" and shows its full text.
        TextView longComment = findTextEndingWith(root, "more");
        ((Spanned) longComment.getText()).getSpans(0, longComment.length(), ClickableSpan.class)[0].onClick(longComment);
        AppStart.idle();
        longComment = findTextEndingWith(root, "less");
        assertTrue(longComment.getText().toString().contains("when the bus is running late."));
        AppStart.picture(screen, "target/feature-request-details.png");

        // Offered alone, the option opens feature requests without the prompt.
        BugReporting.setReportTypes();
        // deactivate normally opens the prompt. Here the next recorded start must instead be the
        // feature requests screen itself.
        activity.deactivate();
        assertEquals(FeatureRequestsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVoteAndItsTakingBackChangeTheCountHereAndOnTheServer() throws Exception {
        FeatureRequestsActivity screen = openFromThePrompt(AppStart.launch());
        await(UserIdentity::isIdentified); // the app names the user on its own thread
        View root = openDetails(screen);
        AppStart.findText(root, "Vote · 12").performClick();
        // The button changes from 12 to 13 at once. The server's count is polled because the vote
        // reaches it asynchronously.
        assertNotNull(AppStart.findText(root, "Voted · 13"));
        await(() -> server.featureRequests.votesCount(1) == 13);

        screen.onBackPressed();
        AppStart.idle();
        // Back on the list, the same row shows the new total as "13 votes".
        assertNotNull(AppStart.findText(screen.getWindow().getDecorView(), "13 votes"));

        root = openDetails(screen);
        // Clicking the voted button again takes the vote back, returning both the screen and the
        // server to 12.
        AppStart.findText(root, "Voted · 13").performClick();
        assertNotNull(AppStart.findText(root, "Vote · 12"));
        await(() -> server.featureRequests.votesCount(1) == 12);
    }

    @Test
    public void aRequestTheServerDoesNotHaveTakesTheErrorPath() throws Exception {
        FeatureRequestsActivity screen = openFromThePrompt(AppStart.launch());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped for a buffer so the 404 message can be awaited. The finally block
        // restores it even if the wait times out.
        System.setErr(new PrintStream(printed, true));
        try {
            // Asks for a request id the server does not hold, so loading it fails with a 404.
            screen.showDetails(99);
            await(() -> printed.toString().contains("feature requests not loaded: 404"));
        } finally {
            System.setErr(err);
        }
        AppStart.idle();
        View root = screen.getWindow().getDecorView();
        assertNotNull(AppStart.findText(root, "This feature request is no longer there"));
        // The error text takes the place of the details, so the request title must not be shown.
        assertNull(AppStart.findText(root, TITLE));
    }

    /** Opens the prompt as BaseActivity.deactivate does, chooses feature requests, waits for the list. */
    private static FeatureRequestsActivity openFromThePrompt(MainActivity activity) throws Exception {
        // deactivate starts the prompt activity. Robolectric only records that intent, so the
        // activity is built from it here.
        activity.deactivate();
        InvocationDialogActivity prompt = Robolectric.buildActivity(InvocationDialogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        AppStart.idle();
        ListView options = prompt.findViewById(R.id.instabug_prompt_options);
        // The third row, at position 2, must be the feature requests option. The click passes 2 as
        // both position and id.
        assertNotNull(AppStart.findText(options.getChildAt(2), "Request a feature"));
        options.performItemClick(options.getChildAt(2), 2, 2);
        FeatureRequestsActivity screen = Robolectric.buildActivity(FeatureRequestsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        // The list loads from the server off the main thread, so the screen is returned only once
        // the known title appears.
        await(() -> AppStart.findText(screen.getWindow().getDecorView(), TITLE) != null);
        return screen;
    }

    /** Chooses the first request of the list and waits for its details. */
    private static View openDetails(FeatureRequestsActivity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.instabug_feature_requests_list);
        // Clicks the first row with its adapter id, as a real click would report it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        View root = screen.getWindow().getDecorView();
        // The details count as loaded once the timeline's status comment appears.
        await(() -> AppStart.findText(root, "Thanks for all the votes! This is planned for one of the next releases.") != null);
        assertNotNull(AppStart.findText(root, TITLE));
        return root;
    }

    private static TextView findTextEndingWith(View root, String end) {
        // Searches only the timeline's current child rows for a comment view whose text ends with
        // the given word. Rows without that view are skipped.
        ListView timeline = root.findViewById(R.id.instabug_feature_request_timeline);
        for (int i = 0; i < timeline.getChildCount(); i++) {
            TextView text = timeline.getChildAt(i).findViewById(R.id.instabug_feature_feature_details_comment);
            if (text != null && text.getText().toString().endsWith(end)) {
                return text;
            }
        }
        // Failing here names the missing ending instead of returning null.
        throw new AssertionError("no comment ends with " + end);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms, idling the app between checks so main-thread work can post its
        // results. Once the ten-second deadline passes, the assertion fails the test with "timed
        // out".
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppStart.idle();
        }
    }
}
