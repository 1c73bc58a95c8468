/*
 * Passes Smack connection lifecycle callbacks on to XmppHelper. A normal close and a close on
 * error both make the helper tell its registered listeners that the link is down. The three
 * reconnection callbacks are only logged.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import org.jivesoftware.smack.ConnectionListener;

class XmppConnectionListener implements ConnectionListener {
    final XmppHelper helper;

    XmppConnectionListener(XmppHelper helper) {
	this.helper = helper;
    }

    @Override
    public void connectionClosed() {
	XmppHelper.LOG.d("connectionClosed");
	helper.notifyDisconnected();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
	XmppHelper.LOG.d("connectionClosedOnError");
	helper.notifyDisconnected();
    }

    @Override
    public void reconnectingIn(int seconds) {
	XmppHelper.LOG.d("reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
	XmppHelper.LOG.d("reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
	XmppHelper.LOG.d("reconnectionSuccessful");
    }
}
