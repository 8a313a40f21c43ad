// Stand-in for Google Play services' Task (Firebase is not served here): complete when made, so a
// listener runs as it is added.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean mSuccessful;

    public Task(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    /**
     * Runs on the caller's thread; Play services runs it on the main thread.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
