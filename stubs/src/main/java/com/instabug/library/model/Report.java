// Stand-in for the Instabug SDK (not served here): a bug report, and the app's hook for one being
// created.
package com.instabug.library.model;

public class Report {
    public interface OnReportCreatedListener {
    }
}
