// Stand-in for the Instabug SDK (not served here): shows the SDK's screens one after another. A
// screen's runnable is run on the main thread; one asked for while another is queued waits for it.
package com.instabug.library;

import android.os.Handler;
import android.os.Looper;

public final class PresentationManager {
    private static PresentationManager instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized PresentationManager getInstance() {
        if (instance == null) {
            instance = new PresentationManager();
        }
        return instance;
    }

    public void show(Runnable runnable) {
        mainThread.post(runnable);
    }
}
