package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.jivesoftware.smack.packet.LeQueryDevicePacket;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a disco#info query: a GET carries only the node, a RESULT the device as LeDevicePacket
 * writes it (Device.toDiscoveryXml).
 */
public class LeQueryDeviceProvider implements IQProvider {

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        LeQueryDevicePacket query = new LeQueryDevicePacket();
        query.setNode(parser.getAttributeValue("", "node"));
        LeDevicesPacket.DevicePacket device = parseDevice(parser, "query");
        if (device.getDeviceId() != null) {
            query.setDevice(device);
        }
        return query;
    }

    /**
     * Reads features and jabber:x:data fields up to the end tag of the given element. A feature
     * with an appid is a service (its var is the URL); the others are left out.
     */
    static LeDevicesPacket.DevicePacket parseDevice(XmlPullParser parser, String endTag) throws Exception {
        LeDevicesPacket.DevicePacket device = new LeDevicesPacket.DevicePacket();
        String field = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("feature".equals(name) && parser.getAttributeValue("", "appid") != null) {
                    LeDevicesPacket.DevicePacket.ServicePacket service = new LeDevicesPacket.DevicePacket.ServicePacket();
                    service.setAppid(parser.getAttributeValue("", "appid"));
                    service.setType(parser.getAttributeValue("", "servicetype"));
                    service.setUrl(parser.getAttributeValue("", "var"));
                    device.addService(service);
                } else if ("field".equals(name)) {
                    field = parser.getAttributeValue("", "var");
                } else if ("value".equals(name)) {
                    setField(device, field, parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && endTag.equals(parser.getName())) {
                return device;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return device;
            }
        }
    }

    private static void setField(LeDevicesPacket.DevicePacket device, String field, String value) {
        if ("ip".equals(field)) {
            device.setIp(value);
        } else if ("devicemodel".equals(field)) {
            device.setDeviceModel(value);
        } else if ("devicetype".equals(field)) {
            device.setDeviceType(value);
        } else if ("version".equals(field)) {
            device.setVersion(value);
        } else if ("alias".equals(field)) {
            device.setName(value);
        } else if ("deviceid".equals(field)) {
            device.setDeviceId(value);
        } else if ("status".equals(field)) {
            device.setStatus(value);
        } else if ("nettype".equals(field)) {
            device.setNettype(value);
        }
    }
}
