/*
 * Decides which packets reach the bridge on the connection set up by XmppHelper.start(). It passes
 * device list replies, device queries and every presence. Messages pass only when their body
 * contains the magicmessage key that the helper's message builders write.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.jivesoftware.smack.packet.LeQueryDevicePacket;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class XmppPacketFilter implements PacketFilter {
    final XmppHelper helper;

    XmppPacketFilter(XmppHelper helper) {
	this.helper = helper;
    }

    @Override
    public boolean accept(Packet packet) {
	boolean accepted;
	if (packet instanceof LeDevicesPacket) {
	    accepted = true;
	} else {
	    // A message with a null body or without that key is rejected, as is any packet type not
	    // tested here.
	    if (packet instanceof Message) {
		String body = ((Message) packet).getBody();
		if (body != null && body.contains("magicmessage")) {
		    return true;
		}
	    } else if (packet instanceof Presence) {
		return true;
	    }
	    accepted = packet instanceof LeQueryDevicePacket;
	}
	return accepted;
    }
}
