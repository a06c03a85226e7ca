/*
 * Holds mutable SDK settings in one lazily created, replaceable static instance: callbacks,
 * feature flags, timeout, log level, color theme, a cached locale, a size-capped map of attachment
 * names and weakly held tracked views. The fields are public and are also reached through plain
 * getters and setters. createInstance swaps in fresh defaults, and clearInstance drops the
 * instance so that the next getInstance builds a new one.
 */
package app.sdk.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorInt;

import com.instabug.library.Feature;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.OnSdkDismissedCallback;
import com.instabug.library.OnSdkInvokedCallback;
import com.instabug.library.invocation.OnInvokeCallback;
import com.instabug.library.model.Report;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class SdkSettings {

    /**
     * Public and replaceable; getInstance creates it on first use when it is null.
     */
    public static SdkSettings instance;
    public Locale locale = null;

    public OnInvokeCallback invokeCallback;
    public OnSdkInvokedCallback invokedCallback;
    public InstabugCustomTextPlaceHolder customTextPlaceHolder;
    /**
     * Default -2, which resetLogLevel restores.
     */
    public int logLevel = -2;
    public boolean screenshotEnabled = false;
    public boolean chatEnabled = false;
    public boolean commentEnabled = false;
    public boolean emailEnabled = false;
    /**
     * 30000 ms, that is 30 seconds, by default.
     */
    public int timeoutMillis = 30000;
    /**
     * Shake-to-report starts on, while the other feature flags start off.
     */
    public boolean shakeToReport = true;
    public boolean screenRecordingEnabled = false;
    public boolean promptEnabled = false;
    public boolean recordingEnabled = false;
    public Feature.State featureState = Feature.State.DISABLED;
    public boolean trackingEnabled;

    /**
     * Insertion-ordered map from URI to file name; putAttachmentName keeps it at 10 entries at
     * most.
     */
    public LinkedHashMap<Uri, String> attachmentNames;
    public Report.OnReportCreatedListener reportListener;
    /**
     * Weak references let tracked views be garbage collected. WeakReference does not override
     * equals, so tracking the same view twice adds two entries.
     */
    public Collection<WeakReference<View>> trackedViews;
    public ArrayList<String> stringList;
    /**
     * Fields without initializers start at 0, false or null.
     */
    public long delay;
    public int colorTheme;
    public int invocationType;
    public boolean showIntro;
    public OnSdkDismissedCallback dismissedCallback;

    /**
     * Only trackingEnabled and the three collections are set here; every other field keeps its
     * declared default.
     */
    public SdkSettings() {
        trackingEnabled = true;
        attachmentNames = new LinkedHashMap<>(10);
        trackedViews = new HashSet<>();
        stringList = new ArrayList<>();
    }

    /**
     * Replaces any existing instance and discards every setting held in it.
     */
    public static void createInstance() {
        instance = new SdkSettings();
    }

    /**
     * After this, the next getInstance call builds a fresh instance with defaults.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setInvokeCallback(OnInvokeCallback invokeCallback) {
        this.invokeCallback = invokeCallback;
    }

    public void setInvocationType(int invocationType) {
        this.invocationType = invocationType;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public OnInvokeCallback getInvokeCallback() {
        return invokeCallback;
    }

    public OnSdkInvokedCallback getInvokedCallback() {
        return invokedCallback;
    }

    /**
     * Returns the live map, so changes made by callers alter the stored names directly.
     */
    public LinkedHashMap<Uri, String> getAttachmentNames() {
        return attachmentNames;
    }

    /**
     * Empties the same map object, so references obtained from getAttachmentNames also see it
     * empty.
     */
    public void clearAttachmentNames() {
        attachmentNames.clear();
    }

    public ArrayList<String> getStringList() {
        return stringList;
    }

    /**
     * Installs a new list instead of clearing, so lists already fetched through getStringList keep
     * their contents and are no longer attached.
     */
    public void resetStringList() {
        stringList = new ArrayList<>();
    }

    public long getDelay() {
        return delay;
    }

    public int getColorTheme() {
        return colorTheme;
    }

    public InstabugCustomTextPlaceHolder getCustomTextPlaceHolder() {
        return customTextPlaceHolder;
    }

    public int getInvocationType() {
        return invocationType;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void resetLogLevel() {
        logLevel = -2;
    }

    public boolean isShowIntro() {
        return showIntro;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public OnSdkDismissedCallback getDismissedCallback() {
        return dismissedCallback;
    }

    public boolean isShakeToReport() {
        return shakeToReport;
    }

    public boolean isScreenshotEnabled() {
        return screenshotEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public Report.OnReportCreatedListener getReportListener() {
        return reportListener;
    }

    public boolean isScreenRecordingEnabled() {
        return screenRecordingEnabled;
    }

    public void setInvokedCallback(OnSdkInvokedCallback invokedCallback) {
        this.invokedCallback = invokedCallback;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    public void setShakeToReport(boolean shakeToReport) {
        this.shakeToReport = shakeToReport;
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        this.screenshotEnabled = screenshotEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public void setPromptEnabled(boolean promptEnabled) {
        this.promptEnabled = promptEnabled;
    }

    public void setScreenRecordingEnabled(boolean screenRecordingEnabled) {
        // Below API 21 the call is ignored and the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.screenRecordingEnabled = screenRecordingEnabled;
        }
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    /**
     * The first resolved locale is cached, so later calls ignore their context until setLocale
     * changes it, and setLocale(null) makes the next call read the configuration again. From API
     * 24 the first entry of the locale list is used; before that, the single configuration locale
     * is used.
     */
    public Locale getLocale(Context context) {
        if (locale != null) return locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public Collection<WeakReference<View>> getTrackedViews() {
        return trackedViews;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void putAttachmentName(Uri uri, String fileName) {
        // Keep at most 10 entries by evicting the oldest one
        if (attachmentNames.size() == 10 && !attachmentNames.containsKey(uri)) {
            Iterator<Uri> iterator = attachmentNames.keySet().iterator();
            Uri first = iterator.next();
            attachmentNames.remove(first);
        }
        // Example: with ten entries A to J, adding K evicts A and leaves B to K; putting C again
        // only updates its name, and because insertion order ignores re-insertion, C keeps its
        // place.
        attachmentNames.put(uri, fileName);
    }

    public void addStrings(String... strings) {
        // Appends in argument order and keeps duplicates; a null array throws
        // NullPointerException.
        Collections.addAll(stringList, strings);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Expects a packed ARGB color value, as the ColorInt annotation marks.
     */
    public void setColorTheme(@ColorInt int colorTheme) {
        this.colorTheme = colorTheme;
    }

    public void setCustomTextPlaceHolder(InstabugCustomTextPlaceHolder customTextPlaceHolder) {
        this.customTextPlaceHolder = customTextPlaceHolder;
    }

    public void setShowIntro(boolean showIntro) {
        this.showIntro = showIntro;
    }

    public void setDismissedCallback(OnSdkDismissedCallback dismissedCallback) {
        this.dismissedCallback = dismissedCallback;
    }

    public void setReportListener(Report.OnReportCreatedListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setFeatureState(Feature.State featureState) {
        this.featureState = featureState;
    }

    public Feature.State getFeatureState() {
        return featureState;
    }

    /**
     * A null array or null entries are skipped; each other view gets its own new weak reference.
     */
    public void trackViews(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    trackedViews.add(new WeakReference<>(view));
                }
            }
        }
    }
}
