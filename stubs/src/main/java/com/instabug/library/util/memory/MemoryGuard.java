// Stand-in for the Instabug SDK (not served here): runs an action's affirmed or denied branch as
// the memory predicate holds or not. What the action throws is logged, not passed on.
package com.instabug.library.util.memory;

import android.content.Context;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.memory.predicate.MemoryNotLowPredicate;

public final class MemoryGuard {
    private final Context context;
    private MemoryNotLowPredicate predicate;

    private MemoryGuard(Context context) {
        this.context = context;
    }

    public static MemoryGuard from(Context context) {
        return new MemoryGuard(context);
    }

    public MemoryGuard withPredicate(MemoryNotLowPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public void doAction(Action action) {
        try {
            if (predicate == null || predicate.check(context)) {
                action.onAffirmed();
            } else {
                action.onDenied();
            }
        } catch (Throwable e) {
            InstabugSDKLogger.e(MemoryGuard.class, "memory-guarded action failed", e);
        }
    }
}
