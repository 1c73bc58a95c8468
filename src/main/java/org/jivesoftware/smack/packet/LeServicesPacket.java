/*
 * Serializes a list of services into a devices-namespace IQ, one self-closing service element per
 * entry inside a services wrapper.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class LeServicesPacket extends IQ {
	
	private List<LeDevicesPacket.DevicePacket.ServicePacket> services = new ArrayList<LeDevicesPacket.DevicePacket.ServicePacket>();
	
	public void addService( LeDevicesPacket.DevicePacket.ServicePacket service ) {
		synchronized( services ) {
			services.add( service );
		}
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append( "<query xmlns=\"http://lenovo.com/protocol/devices\">" );
		buf.append( "<services>" );
		// Iteration does not take the lock addService uses. Each value is XML-escaped, so an appid
		// of a&b is written as a&amp;b; with no services the output is an empty services element.
		for( LeDevicesPacket.DevicePacket.ServicePacket service : services ) {
			buf.append( "<service appid=\"" ).append( StringUtils.escapeForXML( service.getAppid() ) ).append( "\" " );
			buf.append( "type=\"" ).append( StringUtils.escapeForXML( service.getType() ) ).append( "\" " );
			buf.append( "url=\"" ).append( StringUtils.escapeForXML( service.getUrl() ) ).append( "\" />" );
		}
		buf.append( "</services>" );
		buf.append( "</query>" );
		return buf.toString();
	}

}
