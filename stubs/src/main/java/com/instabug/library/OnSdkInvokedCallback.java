// Stand-in for the Instabug SDK (not served here): the app's hook for the SDK being invoked.
package com.instabug.library;

public interface OnSdkInvokedCallback {
}
