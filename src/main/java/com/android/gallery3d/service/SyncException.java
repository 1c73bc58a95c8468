package com.android.gallery3d.service;

public class SyncException extends Exception {

    private int mErrorCode = -1;

    /**
     * Constructs a {@code SyncException} with no detail message.
     */
    public SyncException() {
    	mErrorCode = -1;
    }

    /**
     * Constructs a {@code SyncException} with the specified detail message.
     *
     * @param message
     *            The detail message for this exception.
     */
    public SyncException(String message) {
        super(message);
        mErrorCode = 1;
    }

    /**
     * Constructs a new {@code SyncException} that includes the current stack
     * trace and the specified detail message.
     *
     * @param message
     *            the detail message for this exception.
     * @param cause
     *            the cause of this exception, may be {@code null}.
     */
    public SyncException(String message, Throwable cause) {
        super(message, cause);
        mErrorCode = 1;
    }

    /**
     * Constructs a new {@code SyncException} with the current stack trace and
     * the specified cause.
     *
     * @param cause
     *            the cause of this exception, may be {@code null}.
     */
    public SyncException(Throwable cause) {
        super(cause);
        mErrorCode = 1;
    }

    public SyncException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
