package com.lenovo.lsf.push.net.handler;

/**
 * A system notification carried in the body of an "rsys100" message.
 */
class SysMessage {

	String messageFBID;

	String notifTitle;

	String notifContent;

	String notifFlag;

	boolean notifVisib;

	String eveType;

	String intentUri;

}
