// Stand-in for the Instabug SDK (not served here): takes the screenshot a report starts with, by
// drawing the current activity's window into a PNG in the app's cache folder.
package com.instabug.library.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class InitialScreenshotHelper {
    public interface InitialScreenshotCapturingListener {
        void onScreenshotCapturedSuccessfully(Uri uri);

        void onScreenshotCapturingFailed(Throwable error);
    }

    private InitialScreenshotHelper() {
    }

    public static void captureScreenshot(InitialScreenshotCapturingListener listener) {
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (activity == null) {
            listener.onScreenshotCapturingFailed(new IllegalStateException("no activity to capture"));
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            listener.onScreenshotCapturingFailed(new IllegalStateException("the window is not laid out"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(activity.getCacheDir(), "initial_screenshot_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            listener.onScreenshotCapturingFailed(e);
            return;
        } finally {
            bitmap.recycle();
        }
        listener.onScreenshotCapturedSuccessfully(Uri.fromFile(file));
    }
}
