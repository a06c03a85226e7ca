// Stand-in for the Instabug SDK (not served here): its thread pools, one for disk and network work,
// one for computation, and the main thread for delayed tasks.
package com.instabug.library.util.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PoolProvider {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final ExecutorService COMPUTATION =
        Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));

    private PoolProvider() {
    }

    public static void postIOTask(Runnable task) {
        IO.execute(task);
    }

    public static void postComputationTask(Runnable task) {
        COMPUTATION.execute(task);
    }

    public static void postDelayedTask(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
