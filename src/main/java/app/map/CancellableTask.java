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
     * Field initializers run in textual order, so the cancellation source must stay declared above
     * this line or it is still null here.
     */
    private final TaskCompletionSource<T> completion = new TaskCompletionSource<>(cancellation.b());

    public void cancel()
    {
        cancellation.a();
    }

    public Task<T> getTask()
    {
        return completion.a();
    }

    public void setResult(T result)
    {
        completion.b(result);
    }

    public void setException(@NonNull Exception error)
    {
        completion.a(error);
    }

    /**
     * Forwards the outer task's outcome to this one: the result, a cancellation through this
     * object's own cancellation source, or the error. A null error forwards nothing.
     */
    public void attachTo(@NonNull Task<T> outer)
    {
        outer.a(new OnCompleteListener<T>()
        {
            @Override
            public void a(@NonNull Task<T> outer)
            {
                if (outer.e()) {
                    T result = outer.b();
                    getTaskSource(CancellableTask.this).b(result);
                } else {
                    if (outer.c()) {
                        getCancellationSource(CancellableTask.this).a();
                    } else {
                        Exception error = outer.a();
                        if (error != null) {
                            getTaskSource(CancellableTask.this).b(error);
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
