// Stand-in for the Instabug SDK (not served here): told when the reporter is invoked.
package com.instabug.library.invocation;

public interface OnInvokeCallback {
    void onInvoke();
}
