/*
 * Turns an XMPP entity-capabilities "c" element into a LePresencePacketExtension holding its hash,
 * node and ver attributes; for any other element or namespace it returns null.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.LePresencePacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

public class LePresenceExtensionProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        LePresencePacketExtension result = new LePresencePacketExtension();
        String elementName = parser.getName();
        String namespace = parser.getNamespace();
        if (elementName.equals("c")
                && namespace.equals("http://jabber.org/protocol/caps"))
        {
            result.setElementName(elementName);
            result.setNamespace(namespace);
            // Attributes are looked up with an empty namespace, so unprefixed ones match;
            // XmlPullParser returns null for an absent attribute, which leaves that field null.
            result.setHash(parser.getAttributeValue("", "hash"));
            result.setNode(parser.getAttributeValue("", "node"));
            result.setVer(parser.getAttributeValue("", "ver"));
        }
        else
            result = null;
        return result;
    }
}
