package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import java.io.Reader;

/**
 * hold http get/post result information
 * 
 */
class HttpResult {
	// http code
	public int statusCode = 0;

	// error code
	public int errorCode;

	// server timestamp in text
	public String timeStamp;

	// error detail information, in text
	public String detail;

	// http raw response body
	public String body = null;

	// stream reader
	public Reader reader = null;

}
