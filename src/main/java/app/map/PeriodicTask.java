package app.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs onTick() on the main thread every period milliseconds until stopped. The timer runs on a
 * one-thread executor and each tick hops to the main looper.
 */
public abstract class PeriodicTask {

  public final long period;

  public final Handler handler = new Handler(Looper.getMainLooper());
  public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
  public final TickRunnable tickTask = new TickRunnable();

  @Nullable
  public volatile Future<?> future;
  public volatile boolean running;

  public PeriodicTask(long period) {
    this.period = period;
    // Once stopped, the cancelled schedule leaves the queue and the idle thread ends, so a task
    // that is not started again keeps no thread; start() makes a new one.
    executor.setRemoveOnCancelPolicy(true);
    executor.setKeepAliveTime(1, TimeUnit.SECONDS);
    executor.allowCoreThreadTimeOut(true);
  }

  /**
   * Starts the task. If the task is already running, this method is a no-op.
   *
   * @param immediate {@code true} to run the task immediately, {@code false} to wait for one period
   *     to elapse.
   */
  public final void start(boolean immediate) {
    // A second start() while running is ignored, so two schedules never share tickTask.
    if (running) {
      return;
    }
    running = true;

    if (immediate) {
      future = executor.scheduleAtFixedRate(tickTask, 0, period, TimeUnit.MILLISECONDS);
    } else {
      // Example: period 1000 with immediate false gives first tick at 1000 ms, then 2000 ms, and
      // so on.
      future = executor.scheduleAtFixedRate(tickTask, period, period, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Stops the task.
   */
  public final void stop() {
    running = false;
    if (future != null) {
      // cancel(true) interrupts a tick in progress, but one may already have posted to the
      // handler.
      future.cancel(true);
    }

    // Clear any pending onTick calls.
    handler.removeCallbacksAndMessages(null);
  }

  public abstract void onTick();

  public final class TickRunnable implements Runnable {

    @Override
    public void run() {
      // Check we haven't stopped.
      if (!running) {
        // Skips ticks that fire after stop() cleared running.
        return;
      }

      // running is checked again inside the posted block because stop() may run between this post
      // and its execution.
      handler.post(
          () -> {
            // Check again we haven't stopped.
            if (!running) {
              return;
            }

            onTick();
          });
    }
  }
}
