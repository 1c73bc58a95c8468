/*
 * Holds a return code and URL, as returned by the native URL upload and download calls.
 */
package com.lenovo.cup;

public class FileTransferResult {
	public int ret;
	public String url;
}
