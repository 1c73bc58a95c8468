/*
 * Runs the device-discovery XMPP session over BOSH. start() looks up the server host and logs in
 * as the local device, then wires up listeners, packet parsers, a device query and the friend
 * list. Outgoing magicmessage JSON is sent at once when the connection is authenticated; otherwise
 * it is queued in tempMessages until the next successful login flushes it. Incoming packets pass
 * through XmppPacketFilter to the bridge, and handlePresence folds presence into DeviceCache and
 * FriendManager. Methods such as createFriend or sendDevicesQuery use connection without a null
 * check, so they need start() to have succeeded first.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.FriendManager;
import com.lenovo.ms.deviceserver.devicediscovery.Friend;
import com.lenovo.ms.deviceserver.devicediscovery.XmppListener;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;
import com.lenovo.ms.log.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.LeMagicBoshConnection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.LeDevicePacket;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.jivesoftware.smack.packet.LePresence;
import org.jivesoftware.smack.packet.LePresencePacketExtension;
import org.jivesoftware.smack.packet.LeQueryDevicePacket;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.LeDevicesProvider;
import org.jivesoftware.smack.provider.LePresenceExtensionProvider;
import org.jivesoftware.smack.provider.LeQueryDeviceProvider;
import org.jivesoftware.smack.provider.ProviderManager;

// Referenced classes of package com.lenovo.ms.deviceserver.devicediscovery.method.codec:
//            XmppConnectionListener, XmppPacketFilter

class XmppHelper
{
    /**
     * Static, so one lock is shared by every XmppHelper instance; it guards iteration over
     * xmppListeners and changes to it.
     */
    private static ReentrantLock lock;

    static final Logger LOG = Logger.getLogger("XmppHelper");
    Context context;
    private String serverDomain;
    private FriendManager friendManager;
    /**
     * Static as well: each constructor call replaces it with a fresh empty Vector, which drops
     * listeners added through an earlier instance.
     */
    private static Vector < XmppListener > xmppListeners;
    /**
     * Null until start() logs in, and set back to null after a failed login or stop();
     * isConnected() and the two message builders check it.
     */
    private Connection connection;
    XmppBridge bridge;
    /**
     * Holds messages built while not authenticated; start() sends them in order after login and
     * then clears the list.
     */
    private List<Message> tempMessages;
    /**
     * Builds the magicmessage JSON by string concatenation. Example: appId "a", type "s", msgType
     * "t", action 2, data {"k":1} gives { "magicmessage":{
     * "appid":"a","servicetype":"s","type":"t","dispatch":2,"body":{"k":1}  } }. Values are
     * inserted without escaping, and data goes in unquoted, so data must already be a JSON value.
     */
    private void buildAndSendMessage(String msgType, Service elinkService,String data, String subject, String to, String from, int action) {
	StringBuilder str = new StringBuilder();
	str.append("{ \"magicmessage\":{ ");
	str.append("\"appid\":").append("\"" +elinkService.getAppId()+ "\"").append(",");
	str.append("\"servicetype\":").append("\"" +elinkService.getType()+ "\"").append(",");
	str.append("\"type\":").append("\"" +msgType + "\"").append(",");
	str.append("\"dispatch\":").append(String.valueOf(action)).append(",");
	// The subject is written both into the JSON and as the XMPP subject below; a null or empty
	// subject is left out of the JSON only.
	if (!TextUtils.isEmpty(subject)) {
	    str.append("\"subject\":").append("\"" + subject + "\"").append(",");
	}
	if (!TextUtils.isEmpty(data)) {
	    str.append("\"body\":").append(data).append(" ");
	}
	str.append(" } }");
	Message msg = new Message();
	msg.setBody(str.toString());
	msg.setSubject(subject);
	msg.setTo(to);
	msg.setFrom(from);
	// Sending needs an authenticated link; otherwise the message waits in tempMessages instead of
	// being dropped.
	if(connection != null && connection.isAuthenticated()){
	    LOG.d("sendMessage " + "connection.sendPacket(msg);");
	    connection.sendPacket(msg);
	}else{
	    LOG.d("tempMsg.add(msg);");
	    tempMessages.add(msg);
	    LOG.d("tempMsg.size() = " + tempMessages.size());
	}
    }
    /**
     * Same layout as buildAndSendMessage, except that the third pair uses the caller's key with
     * action as its value in place of "type", and there is no dispatch or subject field.
     */
    private void buildAndSendServiceMessage(String key,String action, Service elinkService,String data, String to, String from, int msgAction) {
	StringBuilder str = new StringBuilder();
	str.append("{ \"magicmessage\":{ ");
	str.append("\"appid\":").append("\"" +elinkService.getAppId()+ "\"").append(",");
	str.append("\"servicetype\":").append("\"" +elinkService.getType()+ "\"").append(",");
	str.append("\""+ key + "\"" + ":").append("\"" +action + "\"").append(",");
	if (!TextUtils.isEmpty(data)) {
	    str.append("\"body\":").append(data).append(" ");
	}
	str.append(" } }");
	Message msg = new Message();
	msg.setBody(str.toString());
	msg.setTo(to);
	msg.setFrom(from);
	if(connection != null && connection.isAuthenticated()){
	    LOG.d("sendMessage " + "connection.sendPacket(msg);");
	    connection.sendPacket(msg);
	}else{
	    LOG.d("tempMsg.add(msg);");
	    tempMessages.add(msg);
	    LOG.d("tempMsg.size() = " + tempMessages.size());
	}
    }
    /**
     * Sends directly with no queueing, so connection must already be set.
     */
    private void sendQueryPacket(LeQueryDevicePacket query) {
	connection.sendPacket(query);
    }

    public XmppHelper(XmppBridge bridge, Context context) {
	super();
	this.bridge = bridge;
	this.context = context;
	friendManager = FriendManager.getInstance();
	xmppListeners = new Vector<XmppListener>();
	tempMessages = new ArrayList<Message>();
	LOG.d("new XmppHelper 2");
    }
    private String queryServerDomain() {
	String serverDomain = null;

	String appId = "rdcd002";
	String serverUrl = PsServerInfo.queryServerUrl(context,appId);

	if (TextUtils.isEmpty(serverUrl)) {
	    LOG.d("query address is empty");
	    return serverDomain;
	}

	try {
	    URL url = new URL(serverUrl);
	    serverDomain = url.getHost();
	} catch (Exception e) {
	    e.printStackTrace();
	    LOG.e("query address is:" + serverUrl, e);
	}

	return serverDomain;
    }
    static {
	lock = new ReentrantLock();;
	// The listener list starts null and is created by the constructor, so notify, add and remove
	// calls need an instance to exist first.
	xmppListeners = null;
    }
    /**
     * Calls onConnected on each listener while holding the lock. A RemoteException from one
     * listener is printed and the loop moves on to the rest. The do/while ends through the return
     * once the iterator is exhausted, and finally releases the lock.
     */
    private void notifyConnected() {
	lock.lock();
	try {
	    Iterator<XmppListener> iterator = xmppListeners
		    .iterator();
	    do {
		if (!iterator.hasNext()) {
		    return;
		}
		XmppListener listener = iterator.next();
		try {
		    listener.onConnected();
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    } while (true);
	} finally {
	    lock.unlock();
	}
    }

    /**
     * @category 通知xmpp断开
     */
    final void notifyDisconnected() {
	// Same loop as notifyConnected but calls onDisconnected; XmppConnectionListener reaches it
	// when the connection closes.
	lock.lock();
	try {
	    Iterator<XmppListener> iterator = xmppListeners
		    .iterator();
	    do {
		if (!iterator.hasNext()) {
		    return;
		}
		XmppListener listener = iterator.next();
		try {
		    listener.onDisconnected();
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    } while (true);
	} finally {
	    lock.unlock();
	}
    }

    /**
     * @category 启动XMPP
     */
    public void start() {
	XmppHelper.LOG.d("XmppHelper start");
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	String userName = localDevice.lenovoId.replace("@", "\\40");
	String deviceId = localDevice.deviceId;
	LOG.d("Utility.getUSTr start :" + System.currentTimeMillis());
	// Asks for the token with the flag false first, and calls again with true only when that
	// returns null or empty.
	String password = DeviceUtility.getServiceToken(context, false);
	if (TextUtils.isEmpty(password)) {
	    password = DeviceUtility.getServiceToken(context, true);
	}
	LOG.d("Utility.getUSTr end :" + System.currentTimeMillis());

	LOG.d("userName:" + userName + ", resource:" + deviceId);
	serverDomain = queryServerDomain();
	// Without a host or token there is nothing to log in with, so start() returns and connection
	// keeps its previous value.
	if( serverDomain == null || password == null ) {
	    LOG.d("xmpp server domain is null or password is null");
	    return;
	}
	LOG.d("xmpp server domain:" + serverDomain);
	// Plain-HTTP BOSH on port 80 at /http-bind/, with the fixed chat domain as the XMPP service
	// name; SASL is off, and Smack is allowed to reconnect on its own.
	BOSHConfiguration configuration = new BOSHConfiguration(false,
		serverDomain, 80, "/http-bind/", "chat.example");
	configuration.setReconnectionAllowed(true);
	configuration.setSASLAuthenticationEnabled(false);
	configuration.setDebuggerEnabled(true);
	configuration.setSendPresence(true);
	// A new connection object is made on every call; restart() disconnects the old one before
	// calling here.
	connection = new LeMagicBoshConnection(configuration,
		localDevice);
	try {
	    LOG.d("start connect");
	    connection.connect();
	    // The bridge is registered before login so that packets arriving from login onward reach
	    // it through the filter.
	    connection.addPacketListener(bridge,
		    new XmppPacketFilter(this));
	    // deviceId is used as the JID resource, so each device of one account gets its own full
	    // JID.
	    connection.login(userName, password, deviceId);
	    notifyConnected();
	    LOG.d("connection login finish");
	    LOG.d("tempMsg.size = " + tempMessages.size());

	    // Flushes messages queued while offline, in the order they were queued; the list is
	    // cleared only after all have been sent.
	    for(Message msg : tempMessages ){
		LOG.d("connection.sendPacket(msg);");
		connection.sendPacket(msg);
	    }
	    LOG.d("tempMsg.clear();");
	    tempMessages.clear();
	} catch (XMPPException e) {
	    // On a failed connect or login, the connection is dropped and set to null, so later sends
	    // queue again and isConnected() reports false. The rest of the setup is skipped, and
	    // queued messages stay in the list.
	    e.printStackTrace();
	    connection.disconnect();
	    connection = null;
	    return;
	}
	// Reached only after a successful login. Because this listener is added after login, a close
	// during connect or login does not reach notifyDisconnected.
	connection.addConnectionListener(new XmppConnectionListener(this));
	// Manual mode keeps Smack from answering subscription requests itself; respondSubscription()
	// sends the answer.
	connection.getRoster().setSubscriptionMode(
		Roster.SubscriptionMode.manual);
	connection.getRoster().addRosterListener(bridge);

	// Registers parsers for the caps presence extension, the device list query and the disco#info
	// query.
	ProviderManager.getInstance().addExtensionProvider("c",
		"http://jabber.org/protocol/caps",
		new LePresenceExtensionProvider());
	ProviderManager.getInstance().addIQProvider("query",
		"http://lenovo.com/protocol/devices",
		new LeDevicesProvider());
	ProviderManager.getInstance().addIQProvider("query",
		"http://jabber.org/protocol/disco#info",
		new LeQueryDeviceProvider());

	// 发送查询
	sendDevicesQuery();

	// 加载好友
	loadFriends();
    }

    /**
     * @category 添加XMPP监听
     * @param listener
     *            : 设备发现监听器
     */
    public synchronized void addListener(XmppListener listener) {
	// Takes both the monitor and the static lock. The listener is added before the callback, so it
	// stays registered even if onConnected throws; the exception is only printed.
	lock.lock();
	try {
	    xmppListeners.addElement(listener);
	    // A listener added after login gets onConnected at once, since notifyConnected has already
	    // run.
	    if (connection != null && connection.isAuthenticated()) {
		listener.onConnected();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    lock.unlock();
	}
    }
    /**
     * Does nothing when the user has no roster entry; otherwise adds a Friend whose online flag
     * comes from the roster's current presence.
     */
    public void addRosterFriend(String user) {
	Roster roster = connection.getRoster();
	RosterEntry entry = roster.getEntry(user);
	if (entry != null) {
	    Presence presence = roster.getPresence(entry
		    .getUser());
	    Friend friend = new Friend(entry,
		    presence.isAvailable());
	    this.friendManager.addFriend(friend);
	}
    }
    public void sendMessage(String deviceId,
	    Service service, String data,
	    String key, String value,
	    int action) {
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	String localJid = localDevice.lenovoId
		.replace("@", "\\40");
	String localDeviceId = localDevice.deviceId;
	Device remoteDevice = DeviceCache.getInstance().getDevice(
		deviceId);
	String remoteJid = localJid;
	if ((remoteDevice != null)
		&& (!TextUtils.isEmpty(remoteDevice.lenovoId))) {
	    remoteJid = remoteDevice.lenovoId
		    .replace("@", "\\40");
	}
	StringBuilder toBuilder = new StringBuilder(
		remoteJid)
		.append("@chat.example").append("/").append(deviceId);
	String to = toBuilder.toString();
	StringBuilder fromBuilder = new StringBuilder(
		localJid)
		.append("@chat.example").append("/").append(localDeviceId);
	String from = fromBuilder.toString();
	buildAndSendServiceMessage(key, value, service, data,
		to, from, action);
    }

    /**
     * Uses the same addressing as sendMessage, but the body comes from buildAndSendMessage, with a
     * type, a subject and a dispatch value.
     */
    public void sendServiceMessage(String deviceId,String msgType, Service service, String data, String subject,int action) {
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	String localJid = localDevice.lenovoId
		.replace("@", "\\40");
	String localDeviceId = localDevice.deviceId;
	Device remoteDevice = DeviceCache.getInstance().getDevice(deviceId);
	String remoteJid = localJid;
	if ((remoteDevice != null) && (!TextUtils.isEmpty(remoteDevice.lenovoId))) {
	    remoteJid = remoteDevice.lenovoId.replace("@", "\\40");
	}
	StringBuilder toBuilder = new StringBuilder(
		remoteJid)
		.append("@chat.example").append("/").append(deviceId);
	String to = toBuilder.toString();
	StringBuilder fromBuilder = new StringBuilder(
		localJid)
		.append("@chat.example").append("/").append(localDeviceId);
	String from = fromBuilder.toString();
	buildAndSendMessage(msgType, service, data, subject, to, from, action);
    }
    public void setFriendName(String name, String nickname)
    {
	// The friend's JID is built on the server part of this session's own JID; a null result skips
	// the rename.
	String user = this.connection.getUser();
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(user));
	if (jid != null)
	    this.connection.getRoster().getEntry(jid).setName(nickname);
    }

    /**
     * Both addresses are bare JIDs with no resource: to is the local account, and from is deviceId
     * with '@' escaped.
     */
    public void sendDeviceMessage(String deviceId, String msgType, Service elinkService,String data, String subject, int action) {
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	String localJid = localDevice.lenovoId.replace("@", "\\40");

	String disId = deviceId.replace("@", "\\40");

	StringBuilder toBuilder = new StringBuilder(localJid).append("@chat.example");

	String to = toBuilder.toString();

	StringBuilder fromBuilder = new StringBuilder(disId).append("@chat.example");

	String from = fromBuilder.toString();

	buildAndSendMessage(msgType, elinkService, data, subject, to, from, action);
    }

    /**
     * A null jid means no request is sent; an XMPPException from createEntry is only printed.
     */
    public void createFriend(String name, String nickname, String[] groups) {
	Roster roster = this.connection.getRoster();
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(this.connection.getUser()));
	if (jid != null) {
	    try {
		roster.createEntry(jid, nickname, groups);
	    } catch (XMPPException e) {
		e.printStackTrace();
	    }
	}
    }

    public void respondSubscription(String name, boolean accept) {
	// Accepting sends subscribed and refusing sends unsubscribed, to a JID on this session's own
	// server.
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(connection.getUser()));
	Presence presence = new Presence(accept ? Presence.Type.subscribed : Presence.Type.unsubscribed);
	presence.setTo(jid);
	connection.sendPacket(presence);
	// Ask for a subscription back when only the peer is subscribed so far
	if (connection.getRoster().getEntry(jid) != null && connection.getRoster().getEntry(jid).getType() == RosterPacket.ItemType.from && accept) {
	    Presence subscribe = new Presence(Presence.Type.subscribe);
	    subscribe.setTo(jid);
	    connection.sendPacket(subscribe);
	}
    }

    /**
     * Answers a disco query with the local device's details. From and to are swapped and the
     * packet ID is kept, so the asker can match the reply to its request.
     */
    public void replyDeviceQuery(LeQueryDevicePacket query) {
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	LeDevicePacket reply = new LeDevicePacket(localDevice);
	reply.setFrom(query.getTo());
	reply.setTo(query.getFrom());
	reply.setPacketID(query.getPacketID());
	connection.sendPacket(reply);
    }

    public void handlePresence(Presence presence) {
	String deviceId = DeviceUtil.getResource(presence.getFrom());
	String user = DeviceUtil.getUserName(presence.getFrom());
	// Only the logged-in account's own devices go through device discovery; presence from other
	// users falls through to the friend update below.
	if (user.equals(DeviceUtil.getUserName(connection.getUser()))) {
	    DeviceCache deviceCache = DeviceCache.getInstance();
	    Device device = deviceCache.getDevice(deviceId);
	    String version = deviceCache.getVersion(deviceId);
	    LeQueryDevicePacket query = new LeQueryDevicePacket();
	    LePresencePacketExtension extension = null;
	    // The caps version is stored only when none was cached for this device yet.
	    if (presence.getExtension("c", "http://jabber.org/protocol/caps") instanceof LePresencePacketExtension) {
		extension = (LePresencePacketExtension) presence.getExtension("c", "http://jabber.org/protocol/caps");
		if (version == null) {
		    deviceCache.setVersion(deviceId, extension.getVer());
		    version = extension.getVer();
		}
	    }
	    if (device == null) {
		// Unknown device: ask it for its details
		if (extension != null) {
		    query.setNode("http://code.google.com/p/exodus#" + extension.getVer());
		    query.setTo(presence.getFrom());
		    query.setFrom(presence.getTo());
		    sendQueryPacket(query);
		} else {
		    // With no caps version to name, asks for the whole device list instead.
		    sendDevicesQuery();
		}
	    } else {
		// Because the block above stores the caps version when none was cached, this runs whenever
		// caps are present and either carry a ver or a version was already cached. It refreshes
		// the stored version and queries the device again.
		if (version != null && extension != null) {
		    deviceCache.setVersion(deviceId, extension.getVer());
		    query.setNode("http://code.google.com/p/exodus#" + extension.getVer());
		    query.setTo(presence.getFrom());
		    query.setFrom(presence.getTo());
		    sendQueryPacket(query);
		}
		// Renames only when both the cached name and the presence's name property are present and
		// they differ.
		if (device.getName() != null && presence.getProperty("name") != null && !device.getName().equals(presence.getProperty("name"))) {
		    device.setName((String) presence.getProperty("name"));
		}
		// An available presence marks the device online and rechecks its connect type; any other
		// presence marks it offline in the cache.
		if (presence.isAvailable()) {
		    LOG.d("isAvailable deviceOnline");
		    device.setStatus(Device.Status.STATUS_ONLINE);
		    DeviceUtil.checkConnectType(device, context);
		    deviceCache.setOnline(deviceId);
		} else {
		    LOG.d("unAvailable deviceOffline");
		    deviceCache.setOffline(deviceId);
		}
	    }
	}
	// user comes from the sender's JID, so this covers presence from both the own account and
	// friends.
	if (presence.isAvailable()) {
	    friendManager.markFriendOnline(user);
	} else {
	    friendManager.markFriendOffline(user);
	}
    }

    /**
     * Sends an empty device list query; XmppPacketFilter passes LeDevicesPacket replies on to the
     * bridge.
     */
    public void sendDevicesQuery() {
	LeDevicesPacket query = new LeDevicesPacket();
	connection.sendPacket(query);
    }

    /**
     * Takes the same monitor and static lock as addListener, so a removal can't interleave with a
     * notify loop.
     */
    public synchronized void removeListener(XmppListener listener) {
	lock.lock();
	try {
	    xmppListeners.removeElement(listener);
	} finally {
	    lock.unlock();
	}
    }

    /**
     * As long as jid can be built, the cached friend is removed even when the roster removal
     * throws.
     */
    public void removeFriend(String name) {
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(this.connection.getUser()));
	if (jid != null) {
	    try {
		Roster roster = this.connection.getRoster();
		roster.removeEntry(roster.getEntry(jid));
	    } catch (XMPPException e) {
		e.printStackTrace();
	    }
	    removeCachedFriend(jid);
	}
    }

    public void renameGroup(String groupName, String newName) {
	connection.getRoster().getGroup(groupName).setName(newName);
    }

    /**
     * Detaches the bridge from the old connection before disconnecting, so it gets no further
     * events from it, then builds a new session. Unlike stop(), it leaves the friend list in place
     * before start() loads it again.
     */
    public void restart() {
	LOG.d("restart!");
	if (connection != null) {
	    if (connection.getRoster() != null) {
		connection.getRoster().removeRosterListener(bridge);
	    }
	    connection.removePacketListener(bridge);
	    connection.disconnect();
	}
	start();
    }

    public void createGroup(String groupName) {
	connection.getRoster().createGroup(groupName);
    }

    /**
     * Group and entry come straight from the roster; an XMPPException from the server is printed
     * and ignored.
     */
    public void removeFriendFromGroup(String name, String groupName) {
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(this.connection.getUser()));
	if (jid != null) {
	    Roster roster = this.connection.getRoster();
	    RosterGroup group = roster.getGroup(groupName);
	    RosterEntry entry = roster.getEntry(jid);
	    try {
		group.removeEntry(entry);
	    } catch (XMPPException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Any Throwable raised while detaching or disconnecting is printed. The finally block always
     * clears the friends and nulls connection, so after stop() outgoing messages queue until the
     * next start().
     */
    public void stop() {
	try {
	    if (this.connection == null) {
		return;
	    }
	    if (this.connection.getRoster() != null) {
		this.connection.getRoster().removeRosterListener(bridge);
	    }
	    this.connection.removePacketListener(bridge);
	    this.connection.disconnect();
	} catch (Throwable e) {
	    e.printStackTrace();
	} finally {
	    friendManager.clearFriends();
	    this.connection = null;
	}
    }

    public void loadRoster(String name) {
	connection.getRoster();
    }

    /**
     * Mirrors removeFriendFromGroup: looks up the group and the entry, then adds the entry,
     * printing any XMPPException.
     */
    public void addFriendToGroup(String name, String groupName) {
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(this.connection.getUser()));
	if (jid != null) {
	    Roster roster = this.connection.getRoster();
	    RosterGroup group = roster.getGroup(groupName);
	    RosterEntry entry = roster.getEntry(jid);
	    try {
		group.addEntry(entry);
	    } catch (XMPPException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Announces this device as online, with its details, in a LePresence; needs an existing
     * connection.
     */
    public void sendOnlinePresence() {
	Device localDevice = DeviceCache.getInstance().getLocalDevice().getDevice();
	connection.sendPacket(new LePresence(localDevice, "ONLINE"));
    }

    /**
     * Works like addRosterFriend but calls updateFriend; a user with no entry leaves things
     * unchanged.
     */
    public void updateRosterFriend(String user) {
	Roster roster = connection.getRoster();
	RosterEntry entry = roster.getEntry(user);
	if (entry != null) {
	    Presence presence = roster.getPresence(entry.getUser());
	    Friend friend = new Friend(entry, presence.isAvailable());
	    friendManager.updateFriend(friend);
	}
    }

    /**
     * Adds one Friend per roster entry, marked online when the roster's presence for that user is
     * available; start() calls it after login.
     */
    public void loadFriends() {
	Roster roster = connection.getRoster();
	for (RosterEntry entry : roster.getEntries()) {
	    Presence presence = roster.getPresence(entry.getUser());
	    Friend friend = new Friend(entry, presence.isAvailable());
	    friendManager.addFriend(friend);
	}
    }

    public void removeCachedFriend(String jid) {
	friendManager.removeFriend(jid);
    }

    /**
     * Returns null when the name can't be turned into a JID; otherwise returns the cached friend
     * for that JID.
     */
    public Friend getFriend(String name) {
	String jid = DeviceUtil.buildJid(name, DeviceUtil.getServer(connection.getUser()));
	return jid == null ? null : friendManager.getFriend(jid);
    }

    /**
     * Not a pure check: every call that finds no live connection also marks all cloud devices
     * offline in DeviceCache.
     */
    public boolean isConnected() {
	boolean connected;
	if (connection != null && connection.isConnected()) {
	    connected = true;
	} else {
	    connected = false;
	}
	if (!connected) {
	    LOG.d("xmpp server is not running");
	    DeviceCache.getInstance().setCloudDevicesOffline();
	}
	return connected;
    }

    public void refreshFriend(String name) {
	friendManager.sendEncodedId(name);
    }
}
