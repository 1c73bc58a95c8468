/*
 * Builds a disco#info query IQ, optionally aimed at a node, and carries a device description that
 * is not serialized.
 */
package org.jivesoftware.smack.packet;

public class LeQueryDevicePacket extends IQ {
	
	String version;
	String node = null;
	LeDevicesPacket.DevicePacket device = null;

	public LeQueryDevicePacket() {
	}
	public LeQueryDevicePacket( String version ) {
		this.version = version;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append( "<query xmlns=\"http://jabber.org/protocol/disco#info\" " );
		// The node is written without escaping, so it must already be valid inside an XML
		// attribute.
		if( node != null ) {
			buf.append( "node=\"" )
				.append( node )
				.append( "\" " );
		}
		buf.append( "/>" );
		return buf.toString();
	}
	
	public LeDevicesPacket.DevicePacket getDevice() {
		return device;
	}
	
	public void setDevice( LeDevicesPacket.DevicePacket dev ) {
		this.device = dev;
	}
	
	public void setNode( String node ) {
		this.node = node;
	}

}
