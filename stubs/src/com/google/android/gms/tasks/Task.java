/*
 * Stand-in for Google Play services' task (com.google.android.gms.tasks), a service that is not
 * rebuilt. The stand-in's tasks are finished when made: they hold a result or an exception.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // Any other exception gives the result here; Google's task throws
        // RuntimeExecutionException instead.
        return result;
    }
}
