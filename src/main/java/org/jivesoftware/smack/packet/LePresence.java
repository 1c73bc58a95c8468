/*
 * Writes a presence stanza by hand from a device and a status string, adding the device name, a
 * fixed connection type and an entity-capabilities child whose ver is the device's digest.
 */
package org.jivesoftware.smack.packet;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

import org.jivesoftware.smack.util.StringUtils;

public class LePresence extends Packet {
	
	private Device device;
	private String status;
	
	public LePresence( Device device, String status ) {
		this.device = device;
		this.status = status;
	}
	
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        
        // No to, from or id attribute is written.
        buf.append( "<presence" );
        
        // Each attribute's closing quote is written by the segment that follows it, ending with
        // the one before the >.
        if( status != null ) {
        	buf.append( " status=\"" )
        		.append( StringUtils.escapeForXML( status ) );
        }
        
        if( device.getName() != null ) {
        	buf.append( "\" name=\"" )
        		.append( StringUtils.escapeForXML( device.getName() ) ); 
        }
        
        buf.append( "\" conntype=\"" )
        	.append( Device.ConnectType.CONNECT_INTERNET.getNumber() );
        buf.append( "\" >" );
        
        buf.append( "<c xmlns='http://jabber.org/protocol/caps' " );
        buf.append( "hash='sha-1' " );
        buf.append( "node='http://lenovo.com/protocol/services' " );
        buf.append( "ver='" )
        	.append( device.computeDigest() )
        	.append( "'" );
        
        buf.append( " />" );
        
        buf.append( "</presence>" );
        
        return buf.toString();
    }
}
