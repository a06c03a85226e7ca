// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: the members that
// app.instabug calls. It keeps the configuration in memory: the token and invocation events the
// builder set up, the primary colour and the identified user. Building it starts following the
// app's activities (InstabugInternalTrackingDelegate), the session profiler (MiroBex) and the
// surveys (SurveyPlugin); show() invokes the reporter as the triggers do.
package com.instabug.library;

import android.app.Application;
import android.content.Context;

import app.mirobex.MiroBex;

import com.instabug.bug.BugReporting;
import com.instabug.featuresrequest.FeatureRequestsPlugin;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.SurveyPlugin;

public final class Instabug {
    private static volatile Instabug instance;
    private static volatile int primaryColor;
    private static volatile String userName;
    private static volatile String userEmail;

    private final Context applicationContext;
    private final String token;

    private Instabug(Context applicationContext, String token) {
        this.applicationContext = applicationContext;
        this.token = token;
    }

    /** True once a Builder has built the SDK. */
    public static boolean isBuilt() {
        return instance != null;
    }

    /** The SDK's colour theme; the app keeps the default, light. */
    public static InstabugColorTheme getTheme() {
        return InstabugColorTheme.InstabugColorThemeLight;
    }

    public static InstabugState getState() {
        return isBuilt() ? InstabugState.ENABLED : InstabugState.DISABLED;
    }

    /** The SDK is enabled once built. */
    public static boolean isEnabled() {
        return isBuilt();
    }

    public static String getAppToken() {
        return instance == null ? null : instance.token;
    }

    public static Context getApplicationContext() {
        return instance == null ? null : instance.applicationContext;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void identifyUser(String name, String email) {
        userName = name;
        userEmail = email;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    /** Opens the reporter's prompt. Does nothing before the SDK is built. */
    public static void show() {
        if (instance != null) {
            InvocationManager.getInstance().invoke();
        }
    }

    public static final class Builder {
        private final Application application;
        private final String token;
        private InstabugInvocationEvent[] events = {InstabugInvocationEvent.SHAKE};

        public Builder(Application application, String token) {
            this.application = application;
            this.token = token;
        }

        public Builder setInvocationEvents(InstabugInvocationEvent... events) {
            this.events = events.clone();
            return this;
        }

        public void build() {
            // The user is kept in memory: an SDK built in a new process has none identified yet.
            userName = null;
            userEmail = null;
            instance = new Instabug(application.getApplicationContext(), token);
            InstabugInternalTrackingDelegate.getInstance().startTracking(application);
            MiroBex.getInstance();
            FeatureRequestsPlugin.register(application);
            SurveyPlugin.start();
            BugReporting.setInvocationEvents(events);
        }
    }
}
