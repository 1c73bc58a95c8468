package com.lenovo.lsf.push.net.handler;

/**
 * One push ticket of a gettickets answer; expired is an absolute time in milliseconds.
 */
class Ticket {

	String sid;

	String expired;

	String value;

	String error;

}
