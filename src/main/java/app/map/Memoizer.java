/*
 * Returns a wrapper that runs a computation once and keeps its result in a Holder captured by the
 * returned lambda, so later calls return the stored value.
 */
package app.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Memoizer
{
    public static class Holder<T>
    {
        @Nullable
        private T value;

        public Holder(@Nullable T value)
        {
            this.value = value;
        }

        @Nullable
        public T getValue()
        {
            return value;
        }

        public void setValue(@Nullable T value)
        {
            this.value = value;
        }
    }

    public interface Computation<T>
    {
        T invoke();
    }

    public static <T> Computation<T> memoize(@NonNull Computation<T> computation)
    {
        Holder<T> holder = new Holder<>(null);
        return () -> {
            // A null result is not kept: while the computation keeps returning null, every call
            // invokes it again.
            if (holder.getValue() == null) {
                holder.setValue(computation.invoke());
            }

            return holder.getValue();
        };
    }
}
