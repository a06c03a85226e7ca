// Stand-in for the Instabug SDK (not served here): its settings. Whether a screenshot is taken
// before the reporter opens and the on-invoke callback are the project's SdkSettings; whether the
// SDK is busy in the foreground, whether its onboarding still shows by itself, and the screen areas
// that screenshots hide are kept in memory here.
package com.instabug.library.settings;

import android.graphics.Rect;

import app.sdk.config.SdkSettings;

import com.instabug.library.invocation.OnInvokeCallback;

import java.util.ArrayList;
import java.util.List;

public final class SettingsManager {
    private static SettingsManager instance;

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
        return SdkSettings.getInstance().isScreenshotEnabled();
    }

    public OnInvokeCallback getOnInvokeCallback() {
        return SdkSettings.getInstance().getInvokeCallback();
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
