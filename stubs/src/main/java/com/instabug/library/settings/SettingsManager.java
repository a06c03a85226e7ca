// Stand-in for the Instabug SDK (not served here): its settings, kept in memory: whether a
// screenshot is taken before the reporter opens, the on-invoke callback, whether the SDK is busy
// in the foreground, whether its onboarding still shows by itself, and the screen areas that
// screenshots hide.
package com.instabug.library.settings;

import android.graphics.Rect;

import com.instabug.library.invocation.OnInvokeCallback;

import java.util.ArrayList;
import java.util.List;

public final class SettingsManager {
    private static SettingsManager instance;

    private static volatile boolean initialScreenShotAllowed = true;

    private volatile OnInvokeCallback onInvokeCallback;
    private volatile boolean processingForeground;
    private volatile boolean shouldAutoShowOnboarding = true;
    private final List<Rect> privateAreas = new ArrayList<>();

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public static boolean isInitialScreenShotAllowed() {
        return initialScreenShotAllowed;
    }

    public static void setInitialScreenShotAllowed(boolean allowed) {
        initialScreenShotAllowed = allowed;
    }

    public OnInvokeCallback getOnInvokeCallback() {
        return onInvokeCallback;
    }

    public void setOnInvokeCallback(OnInvokeCallback callback) {
        onInvokeCallback = callback;
    }

    public boolean isProcessingForeground() {
        return processingForeground;
    }

    public void setProcessingForeground(boolean processing) {
        processingForeground = processing;
    }

    public boolean shouldAutoShowOnboarding() {
        return shouldAutoShowOnboarding;
    }

    public void setShouldAutoShowOnboarding(boolean show) {
        shouldAutoShowOnboarding = show;
    }

    /** Marks an area of the screen (px) private: screenshots show it blacked out. */
    public synchronized void addPrivateArea(Rect area) {
        privateAreas.add(new Rect(area));
    }

    public synchronized List<Rect> getPrivateAreas() {
        return new ArrayList<>(privateAreas);
    }
}
