// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), not served here.
// A Task completes once; its listeners are called asynchronously on the main looper, also when they
// are added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            handler.post(() -> listener.onComplete(this));
        } else {
            completeListeners.add(listener);
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (complete) {
            if (exception != null) {
                Exception e = exception;
                handler.post(() -> listener.onFailure(e));
            }
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    /** Completes the task with a result; the listeners run later on the main looper. */
    public void setResult(TResult value) {
        // The value is dropped and no getter returns it, unlike TaskCompletionSource.setResult in
        // Play services, whose Task keeps the value for getResult; listeners here learn only that
        // the task succeeded.
        finish(null);
    }

    private void finish(Exception e) {
        final List<OnCompleteListener<TResult>> completes;
        final List<OnFailureListener> failures;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            exception = e;
            completes = new ArrayList<>(completeListeners);
            failures = new ArrayList<>(failureListeners);
            completeListeners.clear();
            failureListeners.clear();
        }
        handler.post(() -> {
            for (OnCompleteListener<TResult> l : completes) l.onComplete(this);
            if (e != null) {
                for (OnFailureListener l : failures) l.onFailure(e);
            }
        });
    }
}
