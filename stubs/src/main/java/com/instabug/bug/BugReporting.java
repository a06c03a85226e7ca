// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: the bug reporter
// settings that app.instabug and BaseActivity set. It keeps them in memory for the reporter.
package com.instabug.bug;

import com.instabug.library.Feature;
import com.instabug.library.invocation.InstabugInvocationEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class BugReporting {
    private static volatile Set<InstabugInvocationEvent> invocationEvents =
            Collections.unmodifiableSet(EnumSet.noneOf(InstabugInvocationEvent.class));
    private static volatile Feature.State viewHierarchyState = Feature.State.ENABLED;
    private static volatile int[] reportTypes = new int[0];
    private static volatile int[] options = new int[0];
    private static volatile boolean[] attachmentTypes = {true, true, true, true};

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

    public static void setReportTypes(int... types) {
        reportTypes = types.clone();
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
        attachmentTypes = new boolean[]{screenshot, extraScreenshot, galleryImage, screenRecording};
    }

    public static boolean[] getAttachmentTypesEnabled() {
        return attachmentTypes.clone();
    }
}
