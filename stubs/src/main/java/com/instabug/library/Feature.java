// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: a feature's
// on/off state.
package com.instabug.library;

public enum Feature {
    VIEW_HIERARCHY,
    BE_USER_ATTRIBUTES,
    SESSION_PROFILER,
    SURVEYS,
    WHITE_LABELING;

    public enum State {
        ENABLED,
        DISABLED
    }
}
