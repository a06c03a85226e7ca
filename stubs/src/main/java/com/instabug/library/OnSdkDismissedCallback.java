// Stand-in for the Instabug SDK (not served here): the app's hook for the SDK being dismissed.
package com.instabug.library;

public interface OnSdkDismissedCallback {
}
