package com.pellerex.kobold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app from KoboldApp and MainActivity as the manifest declares
 * them, checks the home screen is up and writes its picture to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startOpensTheHomeScreen() throws Exception {
        MainActivity activity = AppStart.launch();

        assertEquals(R.id.nav_mainAppEntryPoint, activity.findNavController().getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_getMeTo).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.main_options_container)).getChildCount() > 0);

        AppStart.picture(activity, "target/home-screen.png");
    }
}
