// Stand-in for the Instabug SDK (not served here): a see-through screen that asks the user's
// consent to capture the screen and hands the answer to ScreenshotCapturer, then closes. Started
// for a screenshot (start), it has ScreenshotCapturer take it right away for the listener given.
package com.instabug.library.internal.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.screenshot.capture.ScreenshotCapturer;

import com.instabug.library.screenshot.ScreenshotProvider;

public class RequestPermissionActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 2020;
    private static ScreenshotProvider.ScreenshotCapturingListener pendingListener;

    /** Asks for consent from the given screen, then captures the screen for the listener. */
    public static void start(Activity from, ScreenshotProvider.ScreenshotCapturingListener listener) {
        pendingListener = listener;
        from.startActivity(new Intent(from, RequestPermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager manager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            ScreenshotProvider.ScreenshotCapturingListener listener = pendingListener;
            pendingListener = null;
            ScreenshotCapturer.instance.onProjectionResult(resultCode, data, listener != null, listener);
            finish();
        }
    }
}
