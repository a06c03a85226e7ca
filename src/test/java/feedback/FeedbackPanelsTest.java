/*
 * Attaches the feedback panel fragments to a running activity and checks what their views show.
 * Actionable panels are built from a FeedbackConfig and hand the button's action to a listener.
 * Loading panels are built from an optional title. Each panel is added with commitNow, so its view
 * exists by the time the assertions read it. The config builder is also checked for its need of
 * both a title and a body.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.ui.daldezo.ReportsHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs Robolectric because the panels are real fragments with inflated layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPanelsTest {

    @Test
    public void actionablePanelShowsItsConfigAndHandsItsActionOn() throws Exception {
        MainActivity activity = AppStart.launch();
        // The button is given action 1 with the label Retry; that action number is what the
        // listener should receive.
        ActionableFeedbackFragment panel = ActionableFeedbackFragment.newInstance(new FeedbackConfig.Builder()
                .setTitle("No connection").setBody("Check your network").setButton(1, "Retry").build());
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        View root = panel.requireView();
        assertEquals("No connection", ((TextView) root.findViewById(R.id.backgroundFeedback_actionable_titleText)).getText().toString());
        assertEquals("Check your network", ((TextView) root.findViewById(R.id.backgroundFeedback_actionable_bodyText)).getText().toString());
        // A panel whose config has a button shows it.
        assertEquals(View.VISIBLE, panel.actionButton.getVisibility());

        // A one-element array lets the lambda store the action, since a lambda can't assign a
        // local variable.
        int[] received = {0};
        panel.setActionListener(action -> received[0] = action);
        panel.actionButton.performClick();
        assertEquals(1, received[0]);
    }

    /**
     * Same hand-off, but on the report host instead of the main activity.
     */
    @Test
    public void actionablePanelOnAHostWithoutTheLegacyListenerHandsItsActionOn() {
        ReportsHostActivity host = Robolectric.buildActivity(ReportsHostActivity.class).setup().get();
        ActionableFeedbackFragment panel = ActionableFeedbackFragment.newInstance(new FeedbackConfig.Builder()
                .setTitle("No connection").setBody("Check your network").setButton(1, "Retry").build());
        int[] received = {0};
        // Here the listener is set before the fragment is attached, the reverse of the first
        // test's order; the action must still arrive.
        panel.setActionListener(action -> received[0] = action);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        panel.actionButton.performClick();
        assertEquals(1, received[0]);
    }

    @Test
    public void actionablePanelWithoutButtonHidesIt() throws Exception {
        MainActivity activity = AppStart.launch();
        ActionableFeedbackFragment panel = ActionableFeedbackFragment.newInstance(new FeedbackConfig.Builder()
                .setTitle("No stops").setBody("Nothing nearby").build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Without a button in the config the button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, panel.actionButton.getVisibility());
    }

    @Test
    public void configNeedsTitleAndBody() {
        // A title alone is rejected when build() is called.
        assertThrows(IllegalArgumentException.class, () -> new FeedbackConfig.Builder().setTitle("Only a title").build());
    }

    @Test
    public void loadingPanelShowsItsTitleOnlyWhenGiven() throws Exception {
        MainActivity activity = AppStart.launch();
        // Guava's Optional: present means a title is shown, absent means none.
        LoadingFeedbackFragment titled = LoadingFeedbackFragment.newInstance(Optional.of("Finding stops"));
        LoadingFeedbackFragment untitled = LoadingFeedbackFragment.newInstance(Optional.absent());
        // Both panels are added in one transaction on the same container.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, titled).add(android.R.id.content, untitled).commitNow();

        TextView title = titled.requireView().findViewById(R.id.backgroundFeedback_loading_titleText);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Finding stops", title.getText().toString());
        // With no title the title view is INVISIBLE.
        assertEquals(View.INVISIBLE, untitled.requireView().findViewById(R.id.backgroundFeedback_loading_titleText).getVisibility());
    }
}
