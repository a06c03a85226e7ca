/*
 * Launches the app with different minimum versions in remote config and checks which navigation
 * destination it opens on: the force update screen or the home entry point.
 */
package com.pellerex.kobold;

import static org.junit.Assert.assertEquals;

import app.modeconfig.RemoteConfigRepository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    /**
     * The minimum version is passed to remote config as a system property under this name.
     */
    private static final String MINIMUM_VERSION = FirebaseRemoteConfig.REMOTE_PREFIX + "minimum_version_enforcement";

    /** Each test is a fresh process: remote config is fetched again when the app starts. */
    @Before
    @After
    public void freshRemoteConfig() throws Exception {
        // Runs before and after each test: clears the value, resets remote config and nulls the
        // repository's static instance by reflection, so the next launch builds a new one.
        System.clearProperty(MINIMUM_VERSION);
        FirebaseRemoteConfig.reset();
        Field instance = RemoteConfigRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void minimumVersionAboveTheAppsOpensTheForceUpdateScreen() throws Exception {
        // One patch above 0.12.34, the version the next test treats as equal to the app's.
        System.setProperty(MINIMUM_VERSION, "0.12.35");
        MainActivity activity = AppStart.launch();
        assertEquals(R.id.nav_forceUpdateFragment, activity.findNavController().getCurrentDestination().getId());
    }

    @Test
    public void minimumVersionEqualToTheAppsStaysHome() throws Exception {
        System.setProperty(MINIMUM_VERSION, "0.12.34");
        MainActivity activity = AppStart.launch();
        assertEquals(R.id.nav_mainAppEntryPoint, activity.findNavController().getCurrentDestination().getId());
    }

    @Test
    public void minimumVersionNotOfThreeNumbersStaysHome() throws Exception {
        // Two numbers instead of three are not taken as a minimum, so no update is forced.
        System.setProperty(MINIMUM_VERSION, "1.2");
        MainActivity activity = AppStart.launch();
        assertEquals(R.id.nav_mainAppEntryPoint, activity.findNavController().getCurrentDestination().getId());
    }
}
