// Stand-in for the Instabug SDK (not served here): its settings, kept in memory: whether a
// screenshot is taken before the reporter opens, the on-invoke callback, whether the SDK is busy
// in the foreground and whether its onboarding still shows by itself.
package com.instabug.library.settings;

import com.instabug.library.invocation.OnInvokeCallback;

public final class SettingsManager {
    private static SettingsManager instance;

    private static volatile boolean initialScreenShotAllowed = true;

    private volatile OnInvokeCallback onInvokeCallback;
    private volatile boolean processingForeground;
    private volatile boolean shouldAutoShowOnboarding = true;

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
}
