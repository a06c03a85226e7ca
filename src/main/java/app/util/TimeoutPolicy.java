package app.util;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Fails a stream with a TimeoutException when no item comes within the timeout of the last one
 * (or of subscribing).
 */
public class TimeoutPolicy {
    private final long timeoutMillis;

    public TimeoutPolicy(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public <T> Observable<T> applyTo(Observable<T> source) {
        return source.timeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
