/*
 * Checked exception for player failures that carries an integer error code alongside the usual
 * message and cause.
 */
package com.lenovo.ms.player.control;

/**
 * Exception carrying an error code.
 */
public class PlayerException extends Exception {

	private static final long serialVersionUID = -8957448291444961373L;

	/**
	 * Stays -1 when neither message, cause nor code is given; every constructor taking a message
	 * or cause sets it to 1 instead.
	 */
	private int mErrorCode = -1;

	public PlayerException() {
		this.mErrorCode = -1;
	}

	public PlayerException(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}

	public PlayerException(String detailMessage) {
		super(detailMessage);
		this.mErrorCode = 1;
	}

	public PlayerException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.mErrorCode = 1;
	}

	public PlayerException(Throwable cause) {
		super(cause);
		this.mErrorCode = 1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
