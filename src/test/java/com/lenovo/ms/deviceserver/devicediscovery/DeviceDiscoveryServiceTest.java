package com.lenovo.ms.deviceserver.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.stub.XmppServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.LeMagicBoshConnection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LeDevicePacket;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.jivesoftware.smack.packet.LeQueryDevicePacket;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryServiceTest {

    static final String USER = "alice@mail.test";
    static final String NODE = "alice\\40mail.test";

    private Application app;
    private XmppServer xmpp;
    private HttpServer cloud;
    private ServiceController<DeviceDiscoveryService> controller;
    private IDeviceDiscovery discovery;
    private LeMagicBoshConnection peer;
    private Device peerDevice;
    private Intent upload;
    private final List<MessageEntity> received = new CopyOnWriteArrayList<MessageEntity>();

    @Before
    public void startSignedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DiscoveryTestSupport.onWifi(app);
        app.getSharedPreferences("devicediscovery", 0).edit().putString("lan_group", "127.0.0.1").commit();
        xmpp = new XmppServer("chat.example");
        System.setProperty("org.jivesoftware.smack.bosh.port", String.valueOf(xmpp.getPort()));
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    byte[] body = "{\"devicelist\":[]}".getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cloud.start();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", "http://127.0.0.1:1/")
                .putString("rdcd002url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/")
                .putString("rdcd002time", now).putString("rdcd002ttl", "86400").commit();
        // signed in, with a cached service ticket for the discovery realm (the account client's store)
        app.getSharedPreferences("userdata", 0).edit().putString("LenovoUser#IsLogon", "1")
                .putString("LenovoUser#UserName", USER).putString("LenovoUser#dcd.lps.lenovo.comst", "ST-1")
                .putString("LenovoUser#dcd.lps.lenovo.comtime", now).putString("LenovoUser#dcd.lps.lenovo.comttl", "86400")
                .commit();

        controller = Robolectric.buildService(DeviceDiscoveryService.class).create();
        discovery = IDeviceDiscovery.Stub.asInterface(controller.get().onBind(
                new Intent("com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService")));
        discovery.addMessageListener(new IMessageListener.Stub() {
            public String getKey() {
                return "test";
            }

            public void onMessage(MessageEntity message) {
                received.add(message);
            }
        });
        Intent login = new Intent("android.intent.action.LENOVOUSER_STATUS");
        login.putExtra("status", "2");
        app.sendBroadcast(login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ProviderManager.getInstance().getIQProvider("query", "http://lenovo.com/protocol/devices") != null
                        && ProviderManager.getInstance().getIQProvider("query", "http://jabber.org/protocol/disco#info") != null;
            }
        });
        Thread.sleep(300);
    }

    @After
    public void stop() throws Exception {
        if (peer != null) {
            peer.disconnect();
        }
        controller.destroy();
        xmpp.close();
        cloud.stop(0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A second device of the account, answering disco#info the way XmppHelper.replyDeviceQuery does. */
    private void peerLogsIn() throws Exception {
        peerDevice = new Device();
        peerDevice.deviceId = "PEER-B";
        peerDevice.name = "tv";
        peerDevice.lenovoId = USER;
        peerDevice.setStatus("ONLINE");
        peerDevice.setNetType("1");
        peerDevice.setDeviceType("3");
        peerDevice.addService(new Service("magic", "device", "http://127.0.0.1:1/v1/device/"));
        BOSHConfiguration config = new BOSHConfiguration(false, "127.0.0.1", 80, "/http-bind/", "chat.example");
        config.setSASLAuthenticationEnabled(false);
        peer = new LeMagicBoshConnection(config, peerDevice);
        peer.connect();
        peer.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                LeQueryDevicePacket query = (LeQueryDevicePacket) packet;
                if (query.getType() == IQ.Type.GET) {
                    LeDevicePacket reply = new LeDevicePacket(peerDevice);
                    reply.setTo(query.getFrom());
                    reply.setPacketID(query.getPacketID());
                    peer.sendPacket(reply);
                }
            }
        }, new PacketTypeFilter(LeQueryDevicePacket.class));
        peer.login(NODE, "ST-2", "PEER-B");
    }

    private String localJid() throws Exception {
        return NODE + "@chat.example/" + discovery.getLocalDevice().deviceId;
    }

    @Test
    public void twoDevicesOfOneAccountSeeEachOther() throws Exception {
        peerLogsIn();

        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return discovery.getDevice("PEER-B") != null;
            }
        });
        Device seen = discovery.getDevices().get(0);
        assertEquals("PEER-B", seen.deviceId);
        assertEquals("tv", seen.name);
        assertEquals(USER, seen.lenovoId);
        assertEquals(Device.ConnectType.CONNECT_INTERNET, seen.connectType);

        LeDevicesPacket query = new LeDevicesPacket();
        PacketCollector collector = peer.createPacketCollector(new PacketIDFilter(query.getPacketID()));
        peer.sendPacket(query);
        LeDevicesPacket list = (LeDevicesPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        boolean found = false;
        for (LeDevicesPacket.DevicePacket device : list.getDevices()) {
            found |= discovery.getLocalDevice().deviceId.equals(device.getDeviceId());
        }
        assertTrue(found);
    }

    @Test
    public void messagesTravelBetweenTheDevices() throws Exception {
        peerLogsIn();
        PacketCollector toPeer = peer.createPacketCollector(new PacketTypeFilter(Message.class));

        discovery.sendMessage("PEER-B", new Service("magicplayer", "player", null), "{\"url\":\"u\"}", "type", "play", 0);
        Message sent = (Message) toPeer.nextResult(SmackConfiguration.getPacketReplyTimeout());
        assertTrue(sent.getBody(), sent.getBody().contains("\"type\":\"play\""));

        Message message = new Message(localJid());
        message.setBody("{\"magicmessage\":{\"appid\":\"magicplayer\",\"servicetype\":\"player\",\"type\":\"stop\",\"body\":\"now\"}}");
        peer.sendPacket(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        assertEquals("magicplayer", received.get(0).getAppid());
        assertEquals("stop", received.get(0).getType());
        assertEquals("now", received.get(0).getBody());

        Message share = new Message(localJid());
        share.setBody("{\"magicmessage\":{\"appid\":\"magicshare\",\"servicetype\":\"content\",\"type\":\"upload\",\"body\":\"file\"}}");
        peer.sendPacket(share);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if ("com.lenovo.ms.cloudaccessagent.UPLOAD".equals(started.getAction())) {
                        upload = started;
                    }
                }
                return upload != null;
            }
        });
        assertEquals("file", upload.getStringExtra("message"));
        assertEquals(1, received.size());
    }
}
