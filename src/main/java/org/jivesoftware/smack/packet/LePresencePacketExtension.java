/*
 * Represents an entity-capabilities c element on presence, with settable hash, node and ver
 * values. The element name and namespace returned by the getters are fixed constants; their
 * setters only store values in fields.
 */
package org.jivesoftware.smack.packet;

public class LePresencePacketExtension implements PacketExtension{
	
	String elementName;
	String nameSpace;
	String hashValue = null;
	String verValue = null;
	String nodeValue = null;
	
	@Override
	public String getElementName() {
		return "c";
	}
	
	public String getHash() {
		return hashValue;
	}

	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/caps";
	}
	
	public String getNode() {
		return nodeValue;
	}

	public String getVer() {
		return verValue;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setHash( String hashValue) {
		this.hashValue = hashValue;
	}

	public void setNamespace( String nameSpace) {
		this.nameSpace = nameSpace;
	}
	
	public void setNode( String nodeValue ) {
		this.nodeValue = nodeValue;
	}

	public void setVer( String verValue ) {
		this.verValue = verValue;
	}

	/**
	 * Writes fixed hash and node attributes; of the stored values only ver is used, so a null ver
	 * gives ver='null'.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append( "<c xmlns='http://jabber.org/protocol/caps' " );
		buf.append( "hash='sha-1' " );
		buf.append( "node='http://lenovo.com/protocol/services' " );
		buf.append( "ver='" ).append( verValue ).append( "' />" );
		return buf.toString();
	}

}
