/*
 * Captures one screenshot of the device screen through MediaProjection and keeps the user's
 * capture consent and the live projection in a shared singleton. onProjectionResult stores or
 * clears the consent intent and can schedule a capture 500 ms later. That scheduled capture goes
 * through a listener wrapper that masks the bitmap or logs the failure. captureScreenshot builds a
 * fresh projection from the stored intent and mirrors the current activity's display into a
 * one-image ImageReader. It stops the projection at the first frame, converts that frame to a
 * Bitmap on a background thread and reports it on the main thread, and a stop callback then
 * releases the virtual display.
 */
package app.screenshot.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.instabug.library.Instabug;
import com.instabug.library.internal.video.RequestPermissionActivity;
import com.instabug.library.screenshot.ScreenshotProvider;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.BitmapUtils;
import com.instabug.library.util.InstabugSDKLogger;

import java.nio.ByteBuffer;

@TargetApi(21)
public class ScreenshotCapturer {

    /**
     * Shared singleton; its two public fields carry state between onProjectionResult, scheduled
     * captures and direct captureScreenshot calls.
     */
    public static final ScreenshotCapturer instance = new ScreenshotCapturer();
    /**
     * Projection of the latest capture; captureScreenshot stops and replaces it each time, and the
     * first arriving frame stops it.
     */
    public MediaProjection mediaProjection;
    /**
     * Consent data from the screen-capture permission result; while it is null, captureScreenshot
     * returns false. It is kept after use, so later captures reuse it.
     */
    public Intent projectionIntent;

    /**
     * Only RESULT_OK with non-null data keeps consent; any other result clears it, so a capture
     * requested right away then fails with the no-consent exception.
     */
    public void onProjectionResult(int resultCode, Intent data, boolean toCaptureRightAway, final ScreenshotProvider.ScreenshotCapturingListener listener) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            projectionIntent = data;
        } else {
            projectionIntent = null;
        }

        if (toCaptureRightAway) {
            scheduleCapture(listener);
        }
    }

    private void scheduleCapture(final ScreenshotProvider.ScreenshotCapturingListener listener) {
        // The no-argument Handler posts to the calling thread's Looper, so the caller needs a
        // thread with a Looper; the capture runs 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenshotProvider.ScreenshotCapturingListener masking = new ScreenshotProvider.ScreenshotCapturingListener() {

                    @Override
                    public void onScreenshotCapturedSuccessfully(Bitmap bitmap) {
                        // maskBitmap's return value is not used; the same bitmap object is
                        // forwarded, so the listener sees whatever masking was applied to it.
                        BitmapUtils.maskBitmap(bitmap, SettingsManager.getInstance(), null);
                        listener.onScreenshotCapturedSuccessfully(bitmap);
                    }

                    @Override
                    public void onScreenshotCapturingFailed(Throwable throwable) {
                        String errorMessage = throwable.getMessage();

                        InstabugSDKLogger.e(RequestPermissionActivity.class, "initial screenshot capturing got error: " + errorMessage +
                                ", time in MS: " + System.currentTimeMillis(), throwable);

                        if (listener != null) {
                            listener.onScreenshotCapturingFailed(throwable);
                            // The foreground-processing flag is cleared only when a listener
                            // exists to hear of the failure.
                            SettingsManager.getInstance().setProcessingForeground(false);
                        }
                    }
                };
                // Without consent (or a projection) no capture starts, and the listener hears so.
                if (!captureScreenshot(Instabug.getApplicationContext(), masking)) {
                    masking.onScreenshotCapturingFailed(new IllegalStateException("no consent to capture the screen"));
                }
            }
        }, 500);
    }

    /**
     * Returns true once capture has started, with the result arriving later through the listener;
     * returns false without calling the listener when there is no consent or no projection. Needs
     * a current activity for the display size.
     */
    @UiThread
    public boolean captureScreenshot(@NonNull Context context, ScreenshotProvider.ScreenshotCapturingListener listener) {
        if (projectionIntent == null) {
            return false;
        }

        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Stopping the previous projection first keeps only one active; its own stop callback
        // releases its display.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);

        if (mediaProjection == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size including system bars, so the frame covers
        // the whole screen.
        InstabugInternalTrackingDelegate.getInstance().getCurrentActivity().
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);


        // RGBA_8888 matches the in-memory byte order of an ARGB_8888 bitmap, so the buffer can be
        // copied straight into it below.
        final ImageReader imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels,
                PixelFormat.RGBA_8888, 1 /* image count */);
        final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screencap",
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY |
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(),
                null,
                null
        );

        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onImageAvailable(ImageReader imageReader) {

                // Stopping at the first frame limits the capture to one image and fires the stop
                // callback that releases the display and removes this listener.
                getMediaProjection(ScreenshotCapturer.this).stop();

                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        Image image = null;
                        Bitmap bitmap = null;
                        try {
                            image = imageReader.acquireLatestImage();
                            if (image != null) {
                                final Image.Plane[] planes = image.getPlanes();
                                final ByteBuffer buffer = planes[0].getBuffer();
                                final int pixelStride = planes[0].getPixelStride();
                                final int rowStride = planes[0].getRowStride();
                                // Rows may be padded past the visible width. Example: width 1080,
                                // pixelStride 4 and rowStride 4352 give rowPadding 32 bytes, so
                                // the bitmap is made 1088 pixels wide to fit the buffer, and the
                                // crop below cuts it back to 1080.
                                final int rowPadding = rowStride - pixelStride * metrics.widthPixels;
                                // create bitmap
                                bitmap = Bitmap.createBitmap(metrics.widthPixels + rowPadding / pixelStride,
                                        metrics.heightPixels, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(buffer);
                                Rect rect = image.getCropRect();
                                bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                            }
                        } catch (Exception e) {
                            // On any conversion error the partial bitmap is recycled and null is
                            // returned, which the listener receives as a failure.
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            InstabugSDKLogger.e(ScreenshotCapturer.this, "Error occurred while processing the taken screenshot ", e);
                            return null;
                        } finally {
                            if (image != null) {
                                image.close();
                            }
                            // Image and reader are closed in every case, so this reader is not
                            // reused after this frame.
                            imageReader.close();
                        }

                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        deliverResult(bitmap);
                        super.onPostExecute(bitmap);
                    }

                    public void deliverResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            listener.onScreenshotCapturedSuccessfully(bitmap);
                        } else {
                            listener.onScreenshotCapturingFailed(new Exception("Failed to capture screenshot using media projection "));
                        }
                    }
                }.execute();
            }
        }, null);

        registerStopCallback(virtualDisplay, imageReader, mediaProjection);

        return true;
    }

    // Releases the virtual display and detaches the reader once the projection stops
    private void registerStopCallback(final VirtualDisplay virtualDisplay, final ImageReader imageReader, final MediaProjection mediaProjection) {
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                // Detaching the listener keeps any further frames from starting more conversions
                // after the stop.
                imageReader.setOnImageAvailableListener(null, null);
                mediaProjection.unregisterCallback(this);
            }
        }, null);
    }

    public static MediaProjection getMediaProjection(ScreenshotCapturer screenshotCapturer) {
        return screenshotCapturer.mediaProjection;
    }
}
