package com.lenovo.ms.deviceserver.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;
import com.lenovo.ms.deviceserver.stub.CloudServer;
import com.lenovo.ms.deviceserver.stub.XmppServer;
import com.lenovo.ms.magicruntime.DeviceDiscoveryProxy;
import com.lenovo.ms.push.PushProcessService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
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
import org.jivesoftware.smack.packet.RosterPacket;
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
    private SignInServer signIn;
    private CloudServer cloud;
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
        signIn = new SignInServer();
        cloud = new CloudServer(signIn);
        DiscoveryTestSupport.signedIn(app, signIn, USER);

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
    }

    /** The login broadcast; returns once the app's XMPP login has finished (it adds these providers last). */
    private void logIn() throws Exception {
        ProviderManager.getInstance().removeIQProvider("query", "http://lenovo.com/protocol/devices");
        ProviderManager.getInstance().removeIQProvider("query", "http://jabber.org/protocol/disco#info");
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
        cloud.stop();
        signIn.stop();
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

    /** The peer sends this device a player "stop" message; waits until the app has received it. */
    private void peerSendsStop() throws Exception {
        Message message = new Message(localJid());
        message.setBody("{\"magicmessage\":{\"appid\":\"magicplayer\",\"servicetype\":\"player\",\"type\":\"stop\",\"body\":\"now\"}}");
        peer.sendPacket(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !received.isEmpty();
            }
        });
    }

    private String localJid() throws Exception {
        return NODE + "@chat.example/" + discovery.getLocalDevice().deviceId;
    }

    /** Another device of the account checks in at the cloud with the app's own message; returns the answer. */
    private String checkIn(String user, String deviceId, boolean getList) throws Exception {
        EnhanceDevice other = new EnhanceDevice();
        other.setPid("0");
        other.getDevice().deviceId = deviceId;
        other.getDevice().name = deviceId;
        other.getDevice().lenovoId = user;
        other.getDevice().setStatus("Online");
        other.getDevice().setNetType("1");
        other.getDevice().setDeviceType("3");
        HttpURLConnection post = (HttpURLConnection) new URL(cloud.getBaseUrl() + "1.0/checkin?lpsust="
                + signIn.signInOtherDevice(user) + (getList ? "&getlist=true" : "")).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(MessageBuilder.buildEnhanceMessage(other).getBytes("UTF-8"));
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void cloudListsOnlyTheAccountsOwnDevices() throws Exception {
        checkIn(USER, "PC-D", false);
        checkIn("bob@mail.test", "BOB-C", false);
        logIn();

        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return discovery.getDevice("PC-D") != null
                        && cloud.getDeviceIds(USER).contains(discovery.getLocalDevice().deviceId);
            }
        });
        assertNull(discovery.getDevice("BOB-C"));
        assertEquals(2, cloud.getDeviceIds(USER).size());
        String bobsList = checkIn("bob@mail.test", "BOB-C", true);
        assertEquals(bobsList, 0, new JSONObject(bobsList).getJSONArray("devicelist").length());
    }

    @Test
    public void pushTicketOfThisDeviceReachesTheCloud() throws Exception {
        logIn();
        final String local = discovery.getLocalDevice().deviceId;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.getDeviceIds(USER).contains(local);
            }
        });
        // the push client hands the bridge a new push ticket
        app.sendBroadcast(new Intent("com.lenovo.ms.push.PushProcessReceiver").putExtra("push_ticket", "PT-1")
                .putExtra("expired", "3600"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while (!"com.lenovo.ms.push.UPDATE_PT".equals((started = shadowOf(app).getNextStartedService()).getAction())) {
        }
        ServiceController<PushProcessService> bridge = Robolectric.buildService(PushProcessService.class, started)
                .create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "PT-1".equals(cloud.getPushTicket(local));
            }
        });
        bridge.destroy();
    }

    @Test
    public void twoDevicesOfOneAccountSeeEachOther() throws Exception {
        logIn();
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
        logIn();
        peerLogsIn();
        PacketCollector toPeer = peer.createPacketCollector(new PacketTypeFilter(Message.class));

        discovery.sendMessage("PEER-B", new Service("magicplayer", "player", null), "{\"url\":\"u\"}", "type", "play", 0);
        Message sent = (Message) toPeer.nextResult(SmackConfiguration.getPacketReplyTimeout());
        assertTrue(sent.getBody(), sent.getBody().contains("\"type\":\"play\""));

        peerSendsStop();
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

    /** The item of the next roster push the server sends the peer, skipping the peer's own roster fetch. */
    private static RosterPacket.Item nextPush(PacketCollector pushes) {
        Packet packet;
        while ((packet = pushes.nextResult(SmackConfiguration.getPacketReplyTimeout())) != null) {
            if (((IQ) packet).getType() == IQ.Type.SET) {
                return ((RosterPacket) packet).getRosterItems().iterator().next();
            }
        }
        return null;
    }

    /** The runtime's removeDevice takes the device off the account's roster, which the other device sees. */
    @Test
    public void aRemovedDeviceLeavesTheRoster() throws Exception {
        logIn();
        peerLogsIn();
        PacketCollector pushes = peer.createPacketCollector(new PacketTypeFilter(RosterPacket.class));
        discovery.createFriend("PC-D", "pc", null);
        RosterPacket.Item added = nextPush(pushes);
        Thread.sleep(300);
        DeviceDiscoveryProxy runtime = new DeviceDiscoveryProxy(app, app.getPackageName(), null);
        java.lang.reflect.Field service = DeviceDiscoveryProxy.class.getDeclaredField("discoveryService");
        service.setAccessible(true);
        service.set(runtime, discovery);

        runtime.removeDevice("PC-D");
        RosterPacket.Item item = nextPush(pushes);
        assertNotNull(item);
        assertEquals(added.getUser(), item.getUser());
        assertEquals(RosterPacket.ItemType.remove, item.getItemType());
    }

    @Test
    public void messagesStillArriveAfterTheBridgeRestarts() throws Exception {
        logIn();
        logIn(); // a second login restarts the connected bridge
        peerLogsIn();

        peerSendsStop();
        assertEquals("stop", received.get(0).getType());
    }
}
