// Stand-in for the Crashlytics crash-reporting service, which is not served here: the members the
// app calls. Reports are kept in memory and written to the log instead of being uploaded.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics implements Fabric.Kit {
    private static final String TAG = "Crashlytics";
    private static final List<Throwable> logged = Collections.synchronizedList(new ArrayList<>());
    private static volatile String userIdentifier;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null && kit.core.isDisabled()) {
            return;
        }
        logged.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    /** The exceptions reported so far, oldest first. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (logged) {
            return new ArrayList<>(logged);
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
