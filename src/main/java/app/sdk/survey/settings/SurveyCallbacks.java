package app.sdk.survey.settings;

import app.sdk.survey.SurveySubmitter;

/**
 * The listeners told when a survey is shown or dismissed, none until the app registers them, and
 * where answers are submitted (the SDK's server, once the SDK is built).
 */
public final class SurveyCallbacks {
    public interface ShowListener {
        void onShow();
    }

    public interface DismissListener {
        void onDismiss();
    }

    private static volatile ShowListener showListener;
    private static volatile DismissListener dismissListener;
    private static volatile SurveySubmitter submitter;
    private static volatile boolean appLive;

    private SurveyCallbacks() {
    }

    public static ShowListener getShowListener() {
        return showListener;
    }

    public static DismissListener getDismissListener() {
        return dismissListener;
    }

    public static void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    public static void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public static SurveySubmitter getSubmitter() {
        return submitter;
    }

    public static void setSubmitter(SurveySubmitter surveySubmitter) {
        submitter = surveySubmitter;
    }

    /** Whether the app's store page was found live (store-rating surveys send users there). */
    public static boolean isAppLive() {
        return appLive;
    }

    public static void setAppLive(boolean live) {
        appLive = live;
    }
}
