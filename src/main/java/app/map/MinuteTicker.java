package app.map;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * A generic, minute-based ticker which synchronises with the clock.
 *
 * A minute equals 60 000 milliseconds.
 *
 */

public abstract class MinuteTicker
{
    private volatile boolean running;

    private final Handler handler;

    private final ScheduledThreadPoolExecutor scheduler;

    private final TickRunnable tickTask;

    @Nullable
    private volatile Future<?> pendingTick;

    public abstract void onTick(long currentTimeMs);

    private final class TickRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (!running) {
                return;
            }

            Calendar calendar = Calendar.getInstance();

            // Anchor for the current time.
            final long now = calendar.getTimeInMillis();

            // To synchronise at the exact minute time (i.e., without milliseconds).
            int seconds = calendar.get(Calendar.SECOND);
            // Example: at 12:00:45.300, seconds is 45 and milliseconds is 300, so the delay is
            // 14,700 ms and the next tick lands near 12:01:00.000.
            long delay = DateUtils.MINUTE_IN_MILLIS - (seconds * DateUtils.SECOND_IN_MILLIS)
                    - calendar.get(Calendar.MILLISECOND);

            // The next tick is scheduled before posting, so the chain continues whatever onTick
            // does.
            pendingTick = scheduler.schedule(tickTask, delay, TimeUnit.MILLISECONDS);

            handler.post(() -> {
                // Checked again on the main thread because stop() may run between posting and
                // execution.
                if (!running) {
                    return;
                }

                onTick(now);
            });
        }
    }

    protected MinuteTicker()
    {
        this.handler = new Handler(Looper.getMainLooper());
        this.scheduler = new ScheduledThreadPoolExecutor(1);
        // Once stopped, the cancelled tick leaves the queue and the idle thread ends, so a ticker
        // that is not started again keeps no thread; start() makes a new one.
        this.scheduler.setRemoveOnCancelPolicy(true);
        this.scheduler.setKeepAliveTime(1, TimeUnit.SECONDS);
        this.scheduler.allowCoreThreadTimeOut(true);
        this.tickTask = new TickRunnable();
    }

    public final void stop()
    {
        running = false;

        if (pendingTick != null) { // Anticipate the state: not started
            pendingTick.cancel(true);
        }

        // Drops posted onTick callbacks that have not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    public final void start()
    {
        if (running) {
            return;
        }

        running = true;
        // The first tick runs at once; later ticks follow the minute-alignment delay.
        this.scheduler.execute(this.tickTask);
    }
}
