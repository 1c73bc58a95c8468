package org.jivesoftware.smack.packet;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A disco#info RESULT describing this device, sent as a reply.
 */
public class LeDevicePacket extends IQ {
	
	String version;
	Device device;
	
	public LeDevicePacket( Device device ) {
		this.device = device;
		this.setType( IQ.Type.RESULT );
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"http://jabber.org/protocol/disco#info\">");
        buf.append( "<feature var=\"magic://" ).append( device.deviceId ).append( "/" ).append( StringUtils.escapeForXML( device.name ) ).append( "/" ).append( "\"/>" ); 
        buf.append( device.toDiscoveryXml() );
        buf.append("</query>");
        return buf.toString();
	}
	
	public void setHashVersion( String hashVersion ) {
		this.version = hashVersion;
	}

}
