// Stand-in for Play services' Task: a finished task that hands its result or failure to listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    /**
     * A null exception means the task succeeded with the result.
     */
    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (mException == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
        return this;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        if (mException == null)
            executor.execute(() -> listener.onSuccess(mResult));
        return this;
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        if (mException != null)
            executor.execute(() -> listener.onFailure(mException));
        return this;
    }

    TResult getResult() {
        return mResult;
    }

    Exception getException() {
        return mException;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (mException != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(mException));
        return this;
    }
}
