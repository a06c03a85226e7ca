/*
 * Delivers the outcome of a Play services Task to registered listeners on the main thread, and
 * only while the given lifecycle is at least RESUMED. The constructor subscribes the wrapper to
 * the task's success, failure and cancel callbacks. Each fan-out takes a snapshot of the listener
 * list under its lock and posts a loop over that snapshot to a main-looper Handler, which checks
 * the lifecycle state when the post runs. An event whose post runs while the lifecycle is below
 * RESUMED is dropped rather than queued, so onResumed replays the task's current state, and
 * addListener sends that state to the new listener alone.
 */
package com.pellerex.kobold.liveData;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class SimpleTaskWrapper<T> implements OnSuccessListener<T>, OnFailureListener, OnCanceledListener, LifecycleObserver {

    @NonNull public final Task<T> task;
    @NonNull public final Lifecycle lifecycle;
    /**
     * Bound to the main looper, so every listener call runs on the main thread whichever thread
     * delivered the task callback.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; fan-outs copy it under that lock so the posted
     * loop is not affected by listeners added later.
     */
    public final List<TaskListener<T>> listeners = new ArrayList<>();
    @SuppressWarnings("unused")
    public SimpleTaskWrapper(@NonNull Task<T> task, @NonNull Lifecycle lifecycle) {
        Preconditions.checkNotNull(task);
        Preconditions.checkNotNull(lifecycle);
        this.task = task;
        this.lifecycle = lifecycle;

        // Registering all three callbacks means exactly one of onSuccess, onFailure or onCanceled
        // fires when the task finishes.
        this.task.addOnSuccessListener(this);
        this.task.addOnFailureListener(this);
        this.task.addOnCanceledListener(this);
    }

    /**
     * Runs on ON_RESUME to deliver a result whose earlier post was dropped because the lifecycle
     * was paused at the time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumed() {
        // make sure to handle the already completed case
        dispatchCurrentResult();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isComplete() {
        return this.task.isComplete();
    }
    @SuppressWarnings("WeakerAccess")
    public boolean isCanceled() {
        return this.task.isCanceled();
    }
    @SuppressWarnings("WeakerAccess")
    public boolean isSuccessful() {
        return this.task.isSuccessful();
    }

    /**
     * Task.getResult throws if the task is unfinished or failed, so check isSuccessful first; the
     * Optional only covers a null successful result.
     */
    @NonNull @SuppressWarnings("WeakerAccess")
    public Optional<T> getResult() {
        return Optional.fromNullable(this.task.getResult());
    }

    @SuppressWarnings("WeakerAccess")
    public void addListener(@NonNull TaskListener<T> taskListener) {
        Preconditions.checkNotNull(taskListener);
        synchronized (listeners) {
            if (!listeners.contains(taskListener)) {
                listeners.add(taskListener);
            }
        }
        notifyListener(taskListener);
    }

    @Override
    public void onSuccess(T result) {
        final ImmutableList<TaskListener<T>> copy;
        synchronized (listeners) {
            copy = ImmutableList.copyOf(listeners);
        }
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                for (TaskListener<T> listener : copy) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void onCanceled() {
        final ImmutableList<TaskListener<T>> copy;
        synchronized (listeners) {
            copy = ImmutableList.copyOf(listeners);
        }
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                for (TaskListener<T> listener : copy) {
                    listener.onCanceled();
                }
            }
        });
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        final ImmutableList<TaskListener<T>> copy;
        synchronized (listeners) {
            copy = ImmutableList.copyOf(listeners);
        }
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                for (TaskListener<T> listener : copy) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Checks cancel before failure because a canceled task also counts as complete; a task that is
     * neither successful, canceled nor failed with an exception is reported as pending.
     */
    private void notifyListener(@NonNull final TaskListener<T> taskListener) {
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                if (task.isSuccessful()) {
                    taskListener.onSuccess(task.getResult());
                } else if (task.isCanceled()) {
                    taskListener.onCanceled();
                } else if (task.isComplete() && task.getException() != null) {
                    taskListener.onFailure(task.getException());
                } else {
                    taskListener.onPending();
                }
            }
        });
    }

    private void notifyPending() {
        final ImmutableList<TaskListener<T>> copy;
        synchronized (listeners) {
            copy = ImmutableList.copyOf(listeners);
        }
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                for (TaskListener<T> taskListener : copy) {
                    taskListener.onPending();
                }
            }
        });
    }

    /**
     * Two posts are involved: this one checks the state, then onSuccess, onCanceled, onFailure or
     * notifyPending posts again and checks again, so the lifecycle must still be resumed when the
     * second post runs.
     */
    private void dispatchCurrentResult() {
        handler.post(() -> {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {

                if (task.isSuccessful()) {
                    onSuccess(task.getResult());
                } else if (task.isCanceled()) {
                    onCanceled();
                } else if (task.isComplete() && task.getException() != null) {
                    onFailure(task.getException());
                } else {
                    notifyPending();
                }
            }
        });
    }


    /**
     * Every method is called on the main thread, and only while the lifecycle is at least RESUMED.
     */
    public interface TaskListener<T> {
        void onSuccess(T result);
        void onCanceled();
        void onPending();
        void onFailure(@NonNull Exception e);
    }

}
