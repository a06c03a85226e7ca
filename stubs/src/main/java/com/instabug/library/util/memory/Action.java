// Stand-in for the Instabug SDK (not served here): work run only when memory allows it.
package com.instabug.library.util.memory;

public interface Action {
    /** Memory allows the work. */
    void onAffirmed() throws Throwable;

    /** Memory is too low; the work is skipped. */
    void onDenied() throws Throwable;
}
