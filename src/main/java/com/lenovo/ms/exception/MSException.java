/*
 * Checked exception whose constructors take a failure category and, optionally, a status code.
 */
package com.lenovo.ms.exception;

public class MSException extends Exception {
	public enum MSExceptionType {
		MSException_ConnectFailed
	};

	private static final long serialVersionUID = 1L;

	public MSException(MSExceptionType type) {

	}

	public MSException(MSExceptionType type, int statusCode) {

	}
};
