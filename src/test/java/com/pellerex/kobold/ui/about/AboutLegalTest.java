/*
 * Launches the whole app and drives the app bar's info button to the About screen, then its legal
 * button to the Legal screen, checking the navigation destination after each step. A second test
 * checks that the About screen's feedback button adds the floating-button invocation to the
 * feedback SDK's bug reporting.
 */
package com.pellerex.kobold.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import app.kobold.BaseActivity;

import com.instabug.bug.BugReporting;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.pellerex.kobold.AppStart;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class AboutLegalTest {

    @Test
    public void infoOpensAboutAndAboutOpensLegal() throws Exception {
        MainActivity activity = AppStart.launch();

        // Each click is followed by idle so the navigation it posts has run before the current
        // destination is read.
        activity.findViewById(R.id.main_appBar_infoButton).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_toAboutFragment, activity.findNavController().getCurrentDestination().getId());
        assertEquals("Version: 0.12.34",
                ((TextView) activity.findViewById(R.id.about_version_text_view)).getText().toString());

        activity.findViewById(R.id.about_legal_button).performClick();
        AppStart.idle();
        assertEquals(R.id.nav_toLegalFragment, activity.findNavController().getCurrentDestination().getId());
    }

    @Test
    public void feedbackOnAboutTurnsOnTheFeedbackButton() throws Exception {
        // The flag lives as long as the process; each test stands for a fresh one.
        BaseActivity.floatingButtonShown = false;
        // Launched only after the flag is reset, so the About screen starts from the no-button
        // state.
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.main_appBar_infoButton).performClick();
        AppStart.idle();
        // Before the feedback button is pressed, the floating button is not among the invocation
        // events.
        assertFalse(BugReporting.getInvocationEvents().contains(InstabugInvocationEvent.FLOATING_BUTTON));

        activity.findViewById(R.id.about_feedback_button).performClick();
        // The click's effect is read without idling, and the floating button must then be the only
        // invocation event.
        assertEquals(EnumSet.of(InstabugInvocationEvent.FLOATING_BUTTON), BugReporting.getInvocationEvents());
    }
}
