// Stand-in for the Instabug SDK (not served here): a unit of SDK work bound to a context, with
// hooks for doing it and for its end. A task runs on an IO thread once constructed: the end hook
// follows the work, or the cancel hook when the work fails.
package com.instabug.library.network;

import android.content.Context;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

public abstract class BaseNetworkTask {
    private final Context context;

    public BaseNetworkTask(Context context) {
        this.context = context;
        PoolProvider.postIOTask(() -> {
            try {
                onHandleTask();
            } catch (Exception e) {
                InstabugSDKLogger.e(this, "task failed", e);
                onTaskCancelled();
                return;
            }
            onTaskFinished();
        });
    }

    public Context getContext() {
        return context;
    }

    public abstract void onHandleTask() throws Exception;

    public abstract void onTaskFinished();

    public abstract void onTaskCancelled();
}
