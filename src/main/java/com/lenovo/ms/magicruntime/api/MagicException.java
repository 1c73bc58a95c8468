/*
 * Checked exception that MagicApi's token apply and verify methods declare; ErrorType lists its
 * categories.
 */
package com.lenovo.ms.magicruntime.api;

public class MagicException extends Exception {
	private static final long serialVersionUID = 1L;
	private ErrorType type;

	public static enum ErrorType {
		CLOUD_EXCEPTION,
		ARGUMENTS_EXCEPTION,
	}
}
