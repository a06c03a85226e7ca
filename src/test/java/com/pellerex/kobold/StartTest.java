package com.pellerex.kobold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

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

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
