// Stand-in for the Instabug SDK (not served here): holds while the system is not low on memory.
package com.instabug.library.util.memory.predicate;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryNotLowPredicate {

    public boolean check(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return !info.lowMemory;
    }
}
