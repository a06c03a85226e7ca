// Stand-in for the Instabug SDK (not served here): a bug report or feedback as sent, and the app's
// hook for one being created. It holds the user's message, the annotated screenshot (none for
// feedback), the user's steps, the network log (JSON) and the session profile.
package com.instabug.library.model;

import android.net.Uri;

import app.mirobex.SampleBuffer;
import app.storage.model.Report2;

import java.util.List;

public class Report {
    public interface OnReportCreatedListener {
    }

    public final int type;
    public final String message;
    public final Uri screenshot;
    public final List<Report2> userSteps;
    public final String networkLog;
    public final SampleBuffer sessionProfile;

    public Report(int type, String message, Uri screenshot, List<Report2> userSteps, String networkLog,
                  SampleBuffer sessionProfile) {
        this.type = type;
        this.message = message;
        this.screenshot = screenshot;
        this.userSteps = userSteps;
        this.networkLog = networkLog;
        this.sessionProfile = sessionProfile;
    }
}
