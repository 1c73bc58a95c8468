/*
 * Plain holder pairing an error message with an integer result code.
 */
package com.lenovo.ms.webserver.utility;

public class ErrorEntity
{	
	public String error;
	public int result;
}
