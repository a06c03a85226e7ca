// Stand-in for the Instabug SDK (not served here): takes the screenshot a report starts with, of
// the app's screen (the target activity, under the SDK's own screens), into a PNG in the app's
// cache folder. The project's ScreenshotCapturer captures the screen, after the user's consent
// (RequestPermissionActivity), and masks it; where it can't (no consent, or no screen capture, as
// under Robolectric), the app's own window is drawn and masked the same way (BitmapUtils).
package com.instabug.library.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.instabug.library.internal.video.RequestPermissionActivity;
import com.instabug.library.screenshot.ScreenshotProvider;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.BitmapUtils;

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

    public static void captureScreenshot(final InitialScreenshotCapturingListener listener) {
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
        if (activity == null) {
            listener.onScreenshotCapturingFailed(new IllegalStateException("no activity to capture"));
            return;
        }
        RequestPermissionActivity.start(activity, new ScreenshotProvider.ScreenshotCapturingListener() {
            @Override
            public void onScreenshotCapturedSuccessfully(Bitmap bitmap) {
                deliver(activity, bitmap, listener);
            }

            @Override
            public void onScreenshotCapturingFailed(Throwable error) {
                View root = activity.getWindow().getDecorView();
                if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                    listener.onScreenshotCapturingFailed(new IllegalStateException("the window is not laid out"));
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                BitmapUtils.maskBitmap(bitmap, SettingsManager.getInstance(), null);
                deliver(activity, bitmap, listener);
            }
        });
    }

    private static void deliver(Context context, Bitmap bitmap, InitialScreenshotCapturingListener listener) {
        try {
            listener.onScreenshotCapturedSuccessfully(save(context, bitmap, "initial_screenshot_"));
        } catch (IOException e) {
            listener.onScreenshotCapturingFailed(e);
        } finally {
            bitmap.recycle();
        }
    }

    /** Writes the bitmap to a new PNG in the app's cache folder. */
    public static Uri save(Context context, Bitmap bitmap, String prefix) throws IOException {
        File file = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
