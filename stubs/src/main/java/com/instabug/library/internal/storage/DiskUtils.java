// Stand-in for the Instabug SDK (not served here): runs disk operations on an IO thread.
package com.instabug.library.internal.storage;

import android.content.Context;

import com.instabug.library.internal.storage.operation.DeleteUriDiskOperation;
import com.instabug.library.util.threading.PoolProvider;

public final class DiskUtils {
    public interface Callback {
        void onResult(boolean deleted);
    }

    private final Context context;

    private DiskUtils(Context context) {
        this.context = context;
    }

    public static DiskUtils with(Context context) {
        return new DiskUtils(context);
    }

    public Deletion deleteOperation(DeleteUriDiskOperation operation) {
        return new Deletion(operation);
    }

    public final class Deletion {
        private final DeleteUriDiskOperation operation;

        Deletion(DeleteUriDiskOperation operation) {
            this.operation = operation;
        }

        /** Deletes on an IO thread; the callback, when given, is told the result there. */
        public void executeAsync(final Callback callback) {
            PoolProvider.postIOTask(new Runnable() {
                @Override
                public void run() {
                    boolean deleted = operation.execute(context);
                    if (callback != null) {
                        callback.onResult(deleted);
                    }
                }
            });
        }
    }
}
