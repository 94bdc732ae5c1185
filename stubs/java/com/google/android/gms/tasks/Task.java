/* Stand-in for Play services' Task: here always complete, with a result or a failure. */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
