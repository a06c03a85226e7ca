// Stand-in for the Instabug SDK (not served here): the screen edge the floating button rests on.
package com.instabug.library.invocation.util;

public enum InstabugFloatingButtonEdge {
    LEFT,
    RIGHT
}
