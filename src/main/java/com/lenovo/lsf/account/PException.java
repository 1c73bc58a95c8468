package com.lenovo.lsf.account;

/**
 * Failure of an account server call; carries the "USS-xxxx" code the server or the client gave.
 */
class PException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorCode;

	PException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	/** The numeric part of the code ("USS-0101" gives "101"), as PsErrorInfo expects it. */
	String getErrorCode() {
		return errorCode != null && errorCode.length() > 5 ? errorCode.substring(5) : errorCode;
	}
}
