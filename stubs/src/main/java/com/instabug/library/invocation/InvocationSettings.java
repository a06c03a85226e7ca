// Stand-in for the Instabug SDK (not served here): how the reporter is invoked; here, where the
// floating button is placed (the edge and the offset from the top).
package com.instabug.library.invocation;

import app.invocation.triggers.FloatingButtonManager;

public class InvocationSettings {
    private final FloatingButtonManager.FloatingButtonParams floatingButtonParams =
        new FloatingButtonManager.FloatingButtonParams();

    public FloatingButtonManager.FloatingButtonParams getFloatingButtonParams() {
        return floatingButtonParams;
    }
}
