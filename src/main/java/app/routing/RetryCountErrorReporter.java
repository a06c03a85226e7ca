package app.routing;

import f.d.x0.c_2;

import pellerex.routethink.RouteThinkApi;

public final class RetryCountErrorReporter implements c_2 {

    public static final RetryCountErrorReporter INSTANCE =
        new RetryCountErrorReporter();

    private RetryCountErrorReporter() {
        super();
    }

    /**
     * Passes both values to selectRetryAttempt, ignores its result and returns retryCount
     * unchanged; any other argument types throw ClassCastException.
     */
    @Override
    public final Object apply(Object error, Object retryCount) throws Exception {
        RouteThinkApi.selectRetryAttempt((Throwable) error, (Integer) retryCount);
        return retryCount;
    }
}
