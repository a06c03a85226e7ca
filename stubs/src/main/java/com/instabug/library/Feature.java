// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: a feature's
// on/off state.
package com.instabug.library;

public enum Feature {
    VIEW_HIERARCHY;

    public enum State {
        ENABLED,
        DISABLED
    }
}
