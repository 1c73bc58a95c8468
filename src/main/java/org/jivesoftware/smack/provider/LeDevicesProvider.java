package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the device list of an account: one device element per signed-in device, with its full
 * JID as attribute and its disco#info content (Device.toDiscoveryXml) inside.
 */
public class LeDevicesProvider implements IQProvider {

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        LeDevicesPacket devices = new LeDevicesPacket();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && "device".equals(parser.getName())) {
                String jid = parser.getAttributeValue("", "jid");
                LeDevicesPacket.DevicePacket device = LeQueryDeviceProvider.parseDevice(parser, "device");
                device.setJid(jid);
                devices.addDeviceItem(device);
            } else if (event == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                return devices;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return devices;
            }
        }
    }
}
