// Stand-in for the Instabug SDK (not served here): where a screenshot taken for a report is
// delivered.
package com.instabug.library.screenshot;

import android.graphics.Bitmap;

public final class ScreenshotProvider {
    private ScreenshotProvider() {
    }

    public interface ScreenshotCapturingListener {
        void onScreenshotCapturedSuccessfully(Bitmap bitmap);

        void onScreenshotCapturingFailed(Throwable error);
    }
}
