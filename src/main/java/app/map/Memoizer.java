package app.map;

import b.b.h0;
import b.b.i0;

public final class Memoizer
{
    public static class Holder<T>
    {
        @i0
        private T value;

        public Holder(@i0 T value)
        {
            this.value = value;
        }

        @i0
        public T getValue()
        {
            return value;
        }

        public void setValue(@i0 T value)
        {
            this.value = value;
        }
    }

    public interface Computation<T>
    {
        T invoke();
    }

    /**
     * Only a non-null result is cached. A null result is not stored, so the computation runs again
     * on the next call. There is no synchronization, so concurrent first calls may each invoke it.
     */
    public static <T> Computation<T> memoize(@h0 Computation<T> computation)
    {
        Holder<T> holder = new Holder<>(null);
        return () -> {
            if (holder.getValue() == null) {
                holder.setValue(computation.invoke());
            }

            return holder.getValue();
        };
    }
}
