package com.android.gallery3d.util;

/**
 * The handle of a job submitted to a DataCache.
 */
public interface BackgroundTask<T> {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /** Waits for the job and returns its result (null when it failed or was cancelled). */
    T getResult();

    void waitDone();
}
