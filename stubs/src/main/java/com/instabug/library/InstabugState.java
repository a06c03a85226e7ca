// Stand-in for the Instabug SDK (not served here): whether the SDK is running.
package com.instabug.library;

public enum InstabugState {
    ENABLED,
    DISABLED
}
