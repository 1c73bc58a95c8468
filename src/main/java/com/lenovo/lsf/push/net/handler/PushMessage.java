package com.lenovo.lsf.push.net.handler;

/**
 * One message of a poll answer.
 */
public class PushMessage {

	String sid;

	String body;

}
