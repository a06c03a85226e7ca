// Stand-in for the Instabug SDK (not served here): a unit of SDK work bound to a context, with
// hooks for doing it and for its end.
package com.instabug.library.network;

import android.content.Context;

public abstract class BaseNetworkTask {
    private final Context context;

    public BaseNetworkTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onHandleTask() throws Exception;

    public abstract void onTaskFinished();

    public abstract void onTaskCancelled();
}
