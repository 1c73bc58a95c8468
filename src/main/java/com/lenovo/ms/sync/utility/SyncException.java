/*
 * Checked exception carrying an integer code. The code is -1 by default, 1 when the exception is
 * built from a message or a cause, and otherwise whatever value the int constructor receives.
 */
package com.lenovo.ms.sync.utility;

public class SyncException extends Exception {

	private int mErrorCode = -1;

	public SyncException() {
		mErrorCode = -1;
	}

	public SyncException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		mErrorCode = 1;
	}

	public SyncException(String detailMessage) {
		super(detailMessage);
		mErrorCode = 1;
	}

	public SyncException(Throwable throwable) {
		super(throwable);
		mErrorCode = 1;
	}

	public SyncException(int errorCode) {
		mErrorCode = errorCode;
	}
}
