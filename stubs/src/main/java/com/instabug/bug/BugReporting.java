// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: the bug reporter
// settings that app.instabug and BaseActivity set. It keeps them in memory for the reporter; the
// invocation events start their triggers (InvocationManager), the report types are offered as
// prompt options, and whether a screenshot is taken first is the project's SdkSettings. Choosing
// one opens the report screen (ReportActivity), a bug report with a screenshot; the reports sent
// are kept here.
package com.instabug.bug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.sdk.config.SdkSettings;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.core.InitialScreenshotHelper;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.model.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class BugReporting {
    /** Report types, which are also the identifiers of their prompt options. */
    public static final int REPORT_TYPE_BUG = 0;
    public static final int REPORT_TYPE_FEEDBACK = 1;
    /** The report option (the SDK's Option.COMMENT_FIELD_REQUIRED) under which the report screen needs a message. */
    static final int COMMENT_FIELD_REQUIRED = 8;

    private static volatile Set<InstabugInvocationEvent> invocationEvents =
            Collections.unmodifiableSet(EnumSet.noneOf(InstabugInvocationEvent.class));
    private static volatile Feature.State viewHierarchyState = Feature.State.ENABLED;
    private static volatile int[] reportTypes = new int[0];
    private static volatile int[] options = new int[0];
    private static volatile boolean[] attachmentTypes = {true, true, true, true};
    private static final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    private BugReporting() {
    }

    /** NONE turns every other event off. */
    public static void setInvocationEvents(InstabugInvocationEvent... events) {
        EnumSet<InstabugInvocationEvent> set = EnumSet.noneOf(InstabugInvocationEvent.class);
        set.addAll(Arrays.asList(events));
        if (set.contains(InstabugInvocationEvent.NONE)) {
            set.clear();
        }
        invocationEvents = Collections.unmodifiableSet(set);
        InvocationManager.getInstance().setInvocationEvents(set);
    }

    public static Set<InstabugInvocationEvent> getInvocationEvents() {
        return invocationEvents;
    }

    public static void setViewHierarchyState(Feature.State state) {
        viewHierarchyState = state;
    }

    public static Feature.State getViewHierarchyState() {
        return viewHierarchyState;
    }

    /** Offers a bug report and feedback, in that order, for those of the types given. */
    public static void setReportTypes(int... types) {
        reportTypes = types.clone();
        InvocationManager manager = InvocationManager.getInstance();
        manager.removePromptOption(REPORT_TYPE_BUG);
        manager.removePromptOption(REPORT_TYPE_FEEDBACK);
        int order = 0;
        if (Arrays.stream(types).anyMatch(type -> type == REPORT_TYPE_BUG)) {
            manager.addPromptOption(reportOption(REPORT_TYPE_BUG, order++, R.string.instabug_str_report_bug,
                R.string.instabug_str_report_bug_description, true));
        }
        if (Arrays.stream(types).anyMatch(type -> type == REPORT_TYPE_FEEDBACK)) {
            manager.addPromptOption(reportOption(REPORT_TYPE_FEEDBACK, order, R.string.instabug_str_send_feedback,
                R.string.instabug_str_send_feedback_description, false));
        }
    }

    private static PluginPromptOption reportOption(final int type, int order, int title, int description,
                                                   boolean screenshotRequired) {
        Context context = Instabug.getApplicationContext();
        return new PluginPromptOption(type, order, context.getString(title), (attachment, titlePath) -> startReport(type, attachment))
            .setDescription(context.getString(description))
            .setInitialScreenshotRequired(screenshotRequired);
    }

    /**
     * What choosing a report option does, with the screenshot taken before the prompt (or null):
     * opens the report screen. A bug report without one takes it first, of the app's screen under
     * the prompt.
     */
    static void startReport(final int type, Uri screenshot) {
        if (type != REPORT_TYPE_BUG || screenshot != null) {
            openReport(type, screenshot);
            return;
        }
        InitialScreenshotHelper.captureScreenshot(new InitialScreenshotHelper.InitialScreenshotCapturingListener() {
            @Override
            public void onScreenshotCapturedSuccessfully(Uri uri) {
                openReport(type, uri);
            }

            @Override
            public void onScreenshotCapturingFailed(Throwable error) {
                Log.w("BugReporting", "no screenshot for the report", error);
                openReport(type, null);
            }
        });
    }

    private static void openReport(int type, Uri screenshot) {
        Context context = Instabug.getApplicationContext();
        context.startActivity(new Intent(context, ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(ReportActivity.EXTRA_TYPE, type).putExtra(ReportActivity.EXTRA_SCREENSHOT, screenshot));
    }

    /** Keeps a report sent from the report screen, and logs it. */
    static void send(Report report) {
        reports.add(report);
        Log.i("BugReporting", (report.type == REPORT_TYPE_BUG ? "bug report" : "feedback") + " sent: \"" + report.message
            + "\", screenshot " + report.screenshot + ", " + report.userSteps.size() + " user steps, network log "
            + report.networkLog + ", " + report.sessionProfile.size() + " session profile samples");
    }

    /** The reports sent so far, oldest first. */
    public static List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public static int[] getReportTypes() {
        return reportTypes.clone();
    }

    public static void setOptions(int... reportOptions) {
        options = reportOptions.clone();
    }

    public static int[] getOptions() {
        return options.clone();
    }

    /** Screenshot, extra screenshot, gallery image, screen recording. */
    public static void setAttachmentTypesEnabled(boolean screenshot, boolean extraScreenshot,
                                                 boolean galleryImage, boolean screenRecording) {
        SdkSettings.getInstance().setScreenshotEnabled(screenshot);
        SdkSettings.getInstance().setScreenRecordingEnabled(screenRecording);
        attachmentTypes = new boolean[]{screenshot, extraScreenshot, galleryImage, screenRecording};
    }

    public static boolean[] getAttachmentTypesEnabled() {
        return attachmentTypes.clone();
    }
}
