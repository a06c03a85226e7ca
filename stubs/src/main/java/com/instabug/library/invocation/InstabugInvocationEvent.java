// Stand-in for the Instabug SDK (in-app bug reporting), which is not served here: the ways a user
// can open the reporter.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    NONE,
    SHAKE,
    FLOATING_BUTTON,
    SCREENSHOT,
    TWO_FINGER_SWIPE_LEFT
}
