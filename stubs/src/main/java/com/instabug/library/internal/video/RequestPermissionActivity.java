// Stand-in for the Instabug SDK (not served here): a see-through screen that asks the user's
// consent to capture the screen and hands the answer to ScreenshotCapturer, then closes.
package com.instabug.library.internal.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.screenshot.capture.ScreenshotCapturer;

public class RequestPermissionActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 2020;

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
            ScreenshotCapturer.instance.onProjectionResult(resultCode, data, false, null);
            finish();
        }
    }
}
