/*
 * Gson target for the JSON command the service receives; fields are filled by name, and missing
 * fields stay 0 or null.
 */
package com.lenovo.ms.cloudaccessagent;

public class Message {
	String key;
	String id;
	String type;
	int width;
	int height;
	long size;
	long offset;
	String action;
	String temp_url;
	public String parent;
	public Integer start;
	public Integer count;
}
