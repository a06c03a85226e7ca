/*
 * Checks that PreferencesViewModel starts with seven applicable modes and that unchecking Bus
 * drops it to six. It also checks that a fresh view model on the same application reads that
 * choice back. Values settle asynchronously, so each read waits for an expected set size.
 */
package app.preferences.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.domain.Mode;

@RunWith(RobolectricTestRunner.class)
public class PreferencesViewModelTest {

    /**
     * Observes the LiveData, then up to 200 times, 10 ms apart, idles the main looper and returns
     * the set once it has exactly count modes. It waits on size alone, so the callers check
     * content afterwards; on timeout it fails showing the last value.
     */
    private static Set<Mode> awaitModes(LiveData<Set<Mode>> modes, int count) throws InterruptedException {
        modes.observeForever(value -> { });
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (modes.getValue() != null && modes.getValue().size() == count) {
                return modes.getValue();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("modes never reached " + count + ": " + modes.getValue());
    }

    @Test
    public void uncheckingAModeTakesItOutOfTheJourneyModesAndIsRemembered() throws InterruptedException {
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferencesViewModel preferences = new PreferencesViewModel(app);
        // Every mode is enabled remotely and checked by default.
        assertEquals(7, awaitModes(preferences.getAllApplicableModes(), 7).size());

        preferences.setLineModeChecked(Mode.Bus, false);
        Set<Mode> modes = awaitModes(preferences.getAllApplicableModes(), 6);
        assertFalse(modes.contains(Mode.Bus));
        // The Bus preference item's checked flag follows the change.
        assertFalse(preferences.getModeBusPreference().getValue().isChecked());

        // A new view model reads the choice back from the stored preferences.
        PreferencesViewModel reopened = new PreferencesViewModel(app);
        assertFalse(awaitModes(reopened.getAllApplicableModes(), 6).contains(Mode.Bus));
        // The value already has six modes, so this second wait returns at once; Rail stays in.
        assertTrue(awaitModes(reopened.getAllApplicableModes(), 6).contains(Mode.Rail));
    }
}
