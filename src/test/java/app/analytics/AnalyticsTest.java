/*
 * Launches the main activity, clicks the info button and reads Robolectric's captured log under
 * BaseActivity's tag. Both the click and the navigation that follows must appear there.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import app.kobold.BaseActivity;

import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void clicksAndNavigationReachTheTrackerWhenEnabled() throws Exception {
        MainActivity activity = AppStart.launch();
        // Clearing the log after launch keeps start-up entries out of what the assertions read.
        ShadowLog.clear();

        activity.findViewById(R.id.main_appBar_infoButton).performClick();
        AppStart.idle();

        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseActivity.TAG)) {
            tracked.add(item.msg);
        }
        // The whole list is passed as the failure message, so a mismatch shows every entry that
        // was tracked.
        assertTrue(tracked.toString(), tracked.contains("ButtonClick.named(Info).on(Main)"));
        assertTrue(tracked.toString(), tracked.contains("Navigate.to(About)"));
    }
}
