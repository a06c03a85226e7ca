/*
 * Detects screenshots saved by the device by watching the Screenshots folders under the public
 * Pictures and DCIM directories, and reports each new one to an InvokeListener as a URI. start
 * asks for external-storage write permission when it is missing and asking is still enabled, and
 * starts the watchers only once permission is granted. On API 23 each watcher polls its directory
 * every second instead of using FileObserver events. The enabled flag is shared with a
 * session-event subscription that re-arms the permission request at each session start.
 */
package app.invocation.triggers;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;

import com.instabug.library.Instabug;
import com.instabug.library.core.eventbus.SessionStateEventBus;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.PermissionsUtils;

import invocation.prompt.InvokeListener;
import app.storage.model.SessionEvents;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotTrigger implements FloatingController<Void> {
    /**
     * Holds two observers, Pictures and then DCIM. start and stop apply to both.
     */
    public List<ScreenshotObserver> observers;
    /**
     * This flag is cleared after a permission request and set back to true at each session START,
     * so a request is made at most once per session.
     */
    public boolean enabled = true;

    public ScreenshotTrigger(InvokeListener listener) {
        this.observers = new ArrayList<>();
        observers.add(new ScreenshotObserver(getScreenshotDirectory(Environment.DIRECTORY_PICTURES), listener));
        observers.add(new ScreenshotObserver(getScreenshotDirectory(Environment.DIRECTORY_DCIM), listener));
        subscribeToSessionEvents();
    }

    private void startObservers() {
        // Without permission no observer starts, and the call does nothing.
        if (hasStoragePermission()) {
            for (ScreenshotObserver observer : observers) {
                observer.startObserving();
            }
        }
    }

    private boolean hasStoragePermission() {
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // When there is no current activity, permission counts as not granted.
        return activity != null && PermissionsUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestStoragePermission() {
        // Permission is requested only if SCREENSHOT is among the current invocation events. The
        // loop stops at the first SCREENSHOT entry whether or not an activity was available.
        for (InstabugInvocationEvent event : InvocationManager.getInstance().getCurrentInstabugInvocationEvents()) {
            if (event != InstabugInvocationEvent.SCREENSHOT) {
                continue;
            }
            Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
            if (activity != null) {
                PermissionsUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, null, null);
                // don't ask again until a new session starts
                enabled = false;
            }
            break;
        }
    }

    private void subscribeToSessionEvents() {
        SessionStateEventBus.getInstance().subscribe(new Consumer<SessionEvents.SessionPhase>() {
            @Override
            public void accept(SessionEvents.SessionPhase phase) throws Exception {
                // Only START phases act; other phases leave enabled unchanged.
                if (phase.equals(SessionEvents.SessionPhase.START)) {
                    enabled = true;
                }
            }
        });
    }

    @Override
    public void stop() {
        for (ScreenshotObserver observer : observers) {
            observer.stopObserving();
        }
    }

    @Override
    public void start() {
        // When permission is missing, this call only requests it. The observers start on a later
        // start call that finds the permission granted.
        if (enabled && !hasStoragePermission())
            requestStoragePermission();
        else
            startObservers();
    }

    /**
     * As an inner class, each observer can record the enclosing trigger as the last invoker.
     */
    public class ScreenshotObserver extends FileObserver {
        public String directory;
        // A handler used to schedule polling tasks
        public final Handler handler;
        public InvokeListener listener;
        public Runnable pollTask;
        /**
         * Holds the modification time of the last accepted screenshot. A file with the same time
         * is treated as already seen.
         */
        public long lastModified;

        /**
         * Holds the name of the last file created or opened. A CLOSE_NOWRITE counts only for that
         * name.
         */
        public String lastFileName;

        public ScreenshotObserver(String path, InvokeListener listener) {
            super(path);
            this.directory = path;
            handler = new Handler();
            this.listener = listener;
        }

        @Override
        public void onEvent(int event, String file) {
            InstabugSDKLogger.i(this, "Event:" + event + "\t" + file);

            // A null name gives no file to check, so the event is skipped.
            if (file == null) {
                InstabugSDKLogger.i(this, "Ignore this event.");
                return;
            } else {
                switch (event) {
                    case FileObserver.CREATE:
                    case FileObserver.OPEN:
                        lastFileName = file;
                        break;
                }
            }

            // && binds tighter than ||, so CLOSE_WRITE qualifies for any file, while CLOSE_NOWRITE
            // needs the last created or opened name. In both cases isNewScreenshot must also pass.
            if ((event == FileObserver.CLOSE_WRITE
                    || event == FileObserver.CLOSE_NOWRITE && file.equals(lastFileName))
                    && isNewScreenshot(file)) {
                InstabugSDKLogger.d(this, "Screenshot taken: " + directory + "/" + file + ", invoking SDK");
                Uri uri = AttachmentsUtility.getNewFileAttachmentUri(Instabug.getApplicationContext(), Uri.fromFile(new File(directory + "/" + file)));
                // The trigger records itself before invoking, so DialogPresenter's shake check
                // sees a non-shake invoker and schedules no timeout.
                InvocationManager.getInstance().setLastUsedInvoker(ScreenshotTrigger.this);
                listener.invokeWithUri(uri);
            }
        }

        @Override
        public void startWatching() {
            // Replaces FileObserver's startWatching with a polling loop; startObserving calls it
            // on API 23.
            pollTask = new Runnable() {
                @Override
                public void run() {
                    File file = new File(directory);
                    if (file.listFiles() != null) {
                        InstabugSDKLogger.d(this, "The path is directory: " + file.isDirectory());
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (File child : files) {
                                    // Only children newer than the single stored lastModified are
                                    // checked. On API 23 the 1800 ms age limit keeps older
                                    // files in the folder from firing.
                                    if (child.lastModified() > lastModified && isNewScreenshot(child.getName())) {
                                        InstabugSDKLogger.d(this, "Screenshot taken: " + child.getPath() + ", invoking SDK");
                                        listener.invokeWithUri(Uri.fromFile(child));
                                    }
                                }
                            }
                        }
                    }
                    // Schedule the next poll on a one second interval
                    handler.postDelayed(pollTask, 1000);
                }
            };
            // The first poll runs when the handler's looper reaches it. Each run then reposts
            // itself after 1000 ms until stopWatching removes it.
            handler.post(pollTask);
        }

        @Override
        public void stopWatching() {
            // Removing the pending poll ends the loop; on this path the FileObserver itself was
            // never started.
            handler.removeCallbacks(pollTask);
        }

        public void stopObserving() {
            // This branch must match startObserving, so the mechanism that was started is the one
            // stopped. super is needed because stopWatching is overridden.
            if (Build.VERSION.SDK_INT == 23) {
                stopWatching();
            } else {
                super.stopWatching();
            }
        }

        // On API 23 the directory is polled instead of observed
        public void startObserving() {
            if (Build.VERSION.SDK_INT == 23) {
                startWatching();
            } else {
                // super is needed because startWatching is overridden with the polling loop.
                super.startWatching();
            }
        }


        /**
         * Accepts names containing "screenshot" in any case whose modification time differs from
         * the last accepted one, and updates lastModified as a side effect. On API 23 the file
         * must also be under 1800 ms old. A file modified at 10 000 ms and checked at 11 500 ms
         * gives 1500 and passes; checked at 12 000 ms it gives 2000 and fails, though lastModified
         * is still updated.
         */
        private boolean isNewScreenshot(String file) {
            if (file.toLowerCase().contains("screenshot")) {
                File screenShot = new File(directory + "/" + file);
                if (lastModified == screenShot.lastModified()) {
                    return false;
                } else {
                    lastModified = screenShot.lastModified();
                    long timeDifference = System.currentTimeMillis() - lastModified;
                    InstabugSDKLogger.d(this, "Difference time between file lastUpdate and currentTime: " + timeDifference);
                    if (Build.VERSION.SDK_INT == 23) {
                        if (timeDifference < 1800) {
                            InstabugSDKLogger.d(this, "Send event to listener.");
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    private String getScreenshotDirectory(String kind) {
        // Builds the path <public directory>/Screenshots; the folder is not created here.
        File file = Environment.getExternalStoragePublicDirectory(kind);
        return new File(file, "Screenshots").getAbsolutePath();
    }
}
