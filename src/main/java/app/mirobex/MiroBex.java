package app.mirobex;

import android.content.Context;

import androidx.annotation.NonNull;

import app.storage.model.SessionEvents.SessionPhase;
import app.mirobex.MemorySample;
import app.mirobex.OrientationSample;
import app.mirobex.SampleBuffer;
import app.mirobex.SnapshotFactory;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.eventbus.SessionStateEventBus;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.memory.Action;
import com.instabug.library.util.memory.MemoryGuard;
import com.instabug.library.util.memory.predicate.MemoryNotLowPredicate;
import com.instabug.library.util.threading.PoolProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

/**
 * This class is responsible for profiling different device metrics in every poll cycle where that cycles duration depends on the {@link #POLL_INTERVAL_MILLIS} property.
 * It allows for polling to be started and stopped as well as obtaining the snapshot of the polled data.
 */
public class MiroBex {
    /**
     * Length of one poll cycle. elapsedMillis grows by exactly this much per cycle, so it counts
     * cycles times 500 rather than measured wall time.
     */
    private static final long POLL_INTERVAL_MILLIS = 500;
    public static MiroBex instance;
    public SampleBuffer sampleBuffer;
    public volatile Runnable pollTask;
    public long elapsedMillis = 0;

    public MiroBex() {
        sampleBuffer = new SampleBuffer();
        subscribe();
    }

    public static MiroBex getInstance() {
        // The constructor subscribes to session events, so creating the instance is enough for
        // START and FINISH to reach start() and stop().
        if (instance == null) {
            instance = new MiroBex();
        }

        return instance;
    }

    private void subscribe() {
        SessionStateEventBus.getInstance().subscribe(new Consumer<SessionPhase>() {
            @Override
            public void accept(SessionPhase sessionPhase) throws Exception {
                // Phases other than START and FINISH are ignored.
                if (sessionPhase == SessionPhase.START) {
                    start();
                } else if (sessionPhase == SessionPhase.FINISH) {
                    stop();
                }
            }
        });
    }

    /**
     * Returns the snapshot of the profiled session data
     *
     * @return The profiled session data snapshot
     */
    public SampleBuffer getSnapshot() {
        return sampleBuffer.copy();
    }

    public void createPollTask() {
        pollTask = new Runnable() {
            @Override
            public void run() {
                // A task that stop() or a later start() replaced ends here.
                if (pollTask != this) {
                    return;
                }
                try {
                    MemoryGuard.from(Instabug.getApplicationContext())
                            .withPredicate(new MemoryNotLowPredicate())
                            .doAction(new Action() {
                                @Override
                                public void onAffirmed() throws Throwable {
                                    // elapsedMillis is read here, before the finally block adds
                                    // the interval. The first cycle therefore samples at 0, which
                                    // also takes the every-2000 ms branch.
                                    sampleAsync(elapsedMillis)
                                            .subscribeOn(Schedulers.computation())
                                            .subscribe();
                                }

                                @Override
                                public void onDenied() throws Throwable {
                                    InstabugSDKLogger.e(this, "Failed to init() Session Profiler due to low memory");
                                }
                            });
                } catch (OutOfMemoryError e) {
                    // The error is only logged, and the finally block still reschedules.
                    InstabugSDKLogger.e(this, e.getMessage(), e);
                } finally {
                    // Runs in finally, so the counter still advances and the next cycle is still
                    // posted when memory is low or an OutOfMemoryError was caught. Polling keeps
                    // going until stop().
                    elapsedMillis += POLL_INTERVAL_MILLIS;
                    PoolProvider.postDelayedTask(this, POLL_INTERVAL_MILLIS);
                }
            }
        };
    }

    /**
     * Starts the polling task on a background thread
     */
    public void start() {
        Feature.State sessionProfileState = CacheManager.getInstance().getFeatureState(Feature.SESSION_PROFILER);

        // Nothing is posted unless the feature is enabled, so no cycles run.
        if (sessionProfileState == Feature.State.ENABLED) {
            elapsedMillis = 0;
            createPollTask();
            PoolProvider.postComputationTask(pollTask);
        }
    }

    /**
     * Stops the polling task
     */
    public void stop() {
        pollTask = null;
    }

    /**
     * Creates a deferred sampling of the device metrics for the given elapsed time.
     *
     * @param elapsed The amount of elapsed milliseconds for this session
     *
     * @return Deferred source that samples and then emits the elapsed milliseconds
     */
    @NonNull
    private Observable<Long> sampleAsync(final long elapsed) {
        final MiroBex instance = this;

        return Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                instance.sample(elapsed);

                return elapsed;
            }
        });
    }


    /**
     * Samples various device data.
     *
     * @param elapsed The number of milliseconds that has elapsed throughout the session.
     */
    private void sample(final long elapsed) {
        Context context = Instabug.getApplicationContext();

        // Since elapsed moves in steps of 500, this holds on every fourth cycle (0, 2000, 4000).
        // Battery, orientation and the snapshot are taken only then, while memory and storage
        // below are taken every cycle.
        if (elapsed % 2000 == 0) {

            int batteryLevel = DeviceStateProvider.getBatteryLevel(context);
            String batteryState = DeviceStateProvider.getBatteryState(context);

            // Any state other than "Unplugged", including null, is recorded as charging.
            sampleBuffer.add(batteryLevel, !"Unplugged".equals(batteryState));

            String orientation = DeviceStateProvider.getScreenOrientation(context);
            sampleBuffer.add(new OrientationSample(orientation));

            sampleBuffer.add(SnapshotFactory.create(context));
        }

        // memory snapshot
        long usedMemory = DeviceStateProvider.getUsedMemory(context);
        long totalMemory = DeviceStateProvider.getTotalMemory(context);
        sampleBuffer.add(new MemorySample(usedMemory, totalMemory));

        // storage
        sampleBuffer.addStorage(new MemorySample(DeviceStateProvider.getUsedStorage()));
    }
}
