/*
 * Provides one shared RxJava BiFunction that passes an error and a retry count to
 * RouteThinkApi.selectRetryAttempt and returns the count unchanged.
 */
package app.routing;

import io.reactivex.functions.BiFunction;

import pellerex.routethink.RouteThinkApi;

public final class RetryCountErrorReporter implements BiFunction {

    public static final RetryCountErrorReporter INSTANCE =
        new RetryCountErrorReporter();

    private RetryCountErrorReporter() {
        super();
    }

    @Override
    public final Object apply(Object error, Object retryCount) throws Exception {
        // Both casts throw ClassCastException if the arguments are not a Throwable and an Integer.
        RouteThinkApi.selectRetryAttempt((Throwable) error, (Integer) retryCount);
        return retryCount;
    }
}
