package com.lenovo.ms.backup.net;

/**
 * 封装HttpClient异常
 * 
 */
public class HttpException extends Exception {

	/**
	 * 错误码
	 * 
	 */
	private int mErrorCode = -1;

	/**
	 * 默认构造方法
	 */
	public HttpException() {
		super();
		mErrorCode = -1;
	}

	/**
	 * 构造方法
	 */
	public HttpException(int errorCode) {
		super();
		mErrorCode = errorCode;
	}

	/**
	 * 构造方法
	 * 
	 * @param detailMessage
	 *            错误信息
	 */
	public HttpException(String detailMessage) {
		super(detailMessage);
		// Every constructor taking a message or cause sets code 1, the same code execute uses for
		// no network. Only the no-argument constructor keeps -1.
		mErrorCode = 1;
	}

	/**
	 * 构造方法
	 * 
	 * @param throwable
	 *            Throwable
	 */
	public HttpException(Throwable throwable) {
		super(throwable);
		mErrorCode = 1;
	}

	/**
	 * 构造方法
	 * 
	 * @param detailMessage
	 *            错误信息
	 * @param throwable
	 *            Throwable
	 */
	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		mErrorCode = 1;
	}
}
