package org.jivesoftware.smack.packet;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

/**
 * Non-SASL authentication IQ (jabber:iq:auth) that also carries the device logging in, written as
 * its disco#info content inside a device element, so the server can list it to the account's
 * other devices.
 */
public class LeAuthentication extends Authentication {

	private Device device;

	public LeAuthentication() {
		setType( IQ.Type.SET );
	}

	public void setDevice( Device device ) {
		this.device = device;
	}

	@Override
	public String getChildElementXML() {
		String xml = super.getChildElementXML();
		if( device == null ) {
			return xml;
		}
		int end = xml.lastIndexOf( "</query>" );
		return xml.substring( 0, end ) + "<device>" + device.toDiscoveryXml() + "</device>" + xml.substring( end );
	}
}
