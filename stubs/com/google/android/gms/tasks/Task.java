/*
 * Stand-in for Google Play services' Task: holds one result or one failure, and calls each
 * listener on the main looper once the task is complete, as the real one does.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mMainThread = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<OnCompleteListener<TResult>>();
    private boolean mComplete = false;
    private TResult mResult;
    private Exception mException;

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        mListeners.add(listener);
        if (mComplete) {
            deliver(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * This stub returns null before completion or after a failure, while the real Task throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public TResult getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * The real Task has no public setter and can be completed only once; here a second call
     * overwrites the result and notifies the listeners again.
     */
    public void setResult(TResult result) {
        mResult = result;
        complete();
    }

    public void setException(Exception exception) {
        mException = exception;
        complete();
    }

    private void complete() {
        mComplete = true;
        for (OnCompleteListener<TResult> listener : mListeners) {
            deliver(listener);
        }
    }

    private void deliver(final OnCompleteListener<TResult> listener) {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
