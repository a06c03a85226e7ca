/*
 * A background task whose work step, onHandleTask, asks the shared CacheManager to clear its cache
 * using the task's context; the finish and cancel hooks are left empty.
 */
package app.cache.tasks;

import android.content.Context;

import app.mirobex.CacheManager;

import com.instabug.library.network.BaseNetworkTask;

public class ClearCacheTask extends BaseNetworkTask {

    public ClearCacheTask(Context context) {
        super(context);
    }

    public static void startClearing(Context context) {
        new ClearCacheTask(context);
    }

    @Override
    public void onTaskFinished() {

    }

    private void clearCache() {
        CacheManager.getInstance().clearCache(getContext());
    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onHandleTask() throws Exception {
        clearCache();
    }


}
