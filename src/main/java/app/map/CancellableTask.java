/*
 * Wraps a Play services task that outside code completes by hand and can cancel through its own
 * token. Consumers take getTask(), and the owner finishes it with setResult or setException, or
 * copies another task's outcome with attachTo. cancel() cancels the token, which moves a
 * still-pending task to the cancelled state.
 */
package app.map;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class CancellableTask<T>
{
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    /**
     * Binding the source to the token is what lets cancel() end the task; once the task has
     * completed by any route, later try-set calls leave it unchanged.
     */
    private final TaskCompletionSource<T> completion = new TaskCompletionSource<>(cancellation.getToken());

    public void cancel()
    {
        cancellation.cancel();
    }

    public Task<T> getTask()
    {
        return completion.getTask();
    }

    public void setResult(T result)
    {
        completion.trySetResult(result);
    }

    public void setException(@NonNull Exception error)
    {
        completion.trySetException(error);
    }

    public void attachTo(@NonNull Task<T> outer)
    {
        outer.addOnCompleteListener(new OnCompleteListener<T>()
        {
            @Override
            public void onComplete(@NonNull Task<T> outer)
            {
                if (outer.isSuccessful()) {
                    T result = outer.getResult();
                    getTaskSource(CancellableTask.this).trySetResult(result);
                } else {
                    // A cancelled outer task is passed on by cancelling this wrapper's token
                    // rather than setting an exception, so consumers see isCanceled().
                    if (outer.isCanceled()) {
                        getCancellationSource(CancellableTask.this).cancel();
                    } else {
                        Exception error = outer.getException();
                        if (error != null) {
                            getTaskSource(CancellableTask.this).trySetException(error);
                        }
                    }
                }
            }
        });
    }

    private static TaskCompletionSource getTaskSource(CancellableTask task)
    {
        return task.completion;
    }

    private static CancellationTokenSource getCancellationSource(CancellableTask task)
    {
        return task.cancellation;
    }
}
