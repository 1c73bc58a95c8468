/*
 * Single shared bridge between a Smack XMPP connection, driven through an XmppHelper, and the
 * device server. As PacketListener and RosterListener it turns device-list packets into cached
 * Device entries, sends JSON message bodies either to an upload service or to registered
 * IMessageListeners, and hands roster changes to the helper. Public calls become Runnable tasks on
 * one worker thread, so helper calls made through them run one at a time in submission order,
 * while a Timer thread retries the connection every three minutes. init must come first: until it
 * creates the helper and that helper connects, most calls are dropped.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.cloudaccessagent.CloudAccessAgentService;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.Friend;
import com.lenovo.ms.deviceserver.devicediscovery.XmppListener;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;

import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LeDevicesPacket;
import org.jivesoftware.smack.packet.LeQueryDevicePacket;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppBridge
  implements PacketListener, RosterListener
{
  /**
   * Shared with HeartbeatTask, which logs its caught errors through it.
   */
  static final Logger LOG = Logger.getLogger("LeXmppBridge");
  private static XmppBridge instance;
  private Context context;
  /**
   * Package-private so the task classes can call it directly; it stays null until init, and every
   * readiness check treats null as not ready.
   */
  XmppHelper connectionManager;
  /**
   * Holds a single thread, so queued tasks never overlap and run in the order they were submitted.
   */
  private ExecutorService executor;
  /**
   * Also serves as the lock that guards both listener delivery and pendingMessages.
   */
  private Vector<IMessageListener> messageListeners;
  // Messages received while no listener was registered
  private Vector<Message> pendingMessages;
  private Timer timer;

  private XmppBridge()
  {
    this.timer = new Timer();
    this.executor = Executors.newFixedThreadPool(1);
    // The heartbeat starts at once (delay 0) and repeats every 180000 ms; before init it does
    // nothing because connectionManager is still null.
    this.timer.schedule(new HeartbeatTask(this), 0L, 180000L);
    this.messageListeners = new Vector();
    this.pendingMessages = new Vector();
  }

  /**
   * Synchronized so concurrent first calls build only one bridge, and with it only one timer and
   * one worker thread.
   */
  public static synchronized XmppBridge getInstance()
  {
    if (instance == null) {
      instance = new XmppBridge();
    }
    return instance;
  }

  /**
   * Runs on the thread that delivered the packet, not on the worker. For each device entry it
   * builds a Device, settles its connect type (which can mean one HTTP fetch per online device),
   * wraps it as a ready EnhanceDevice and adds it to the shared DeviceCache.
   */
  private void handleAddDevices(LeDevicesPacket packet)
  {
    LOG.i("onAddDevices");
    DeviceCache deviceCache = DeviceCache.getInstance();
    Iterator iterator = packet.getDevices().iterator();
    while (iterator.hasNext())
    {
      LeDevicesPacket.DevicePacket devicePacket = (LeDevicesPacket.DevicePacket)iterator.next();
      EnhanceDevice enhanceDevice = new EnhanceDevice();
      Device device = new Device(devicePacket);
      DeviceUtil.checkConnectType(device, this.context);
      enhanceDevice.setDevice(device);
      enhanceDevice.setReady(true);
      deviceCache.addDevice(enhanceDevice);
    }
  }

  private void handleDeviceResult(LeQueryDevicePacket packet)
  {
    LOG.i("onAddDevice");
    DeviceCache deviceCache = DeviceCache.getInstance();
    LeDevicesPacket.DevicePacket devicePacket = packet.getDevice();
    // The packet's from address is written into the device data first, so the Device built from it
    // carries the replying JID.
    devicePacket.setJid(packet.getFrom());
    EnhanceDevice enhanceDevice = new EnhanceDevice();
    Device device = new Device(devicePacket);
    DeviceUtil.checkConnectType(device, this.context);
    enhanceDevice.setDevice(device);
    enhanceDevice.setReady(true);
    deviceCache.addDevice(enhanceDevice);
  }

  private void handleMessage(Message message)
  {
    LOG.i(message.getBody());
    MessageEntity entity = parseMessageEntity(message.getBody());
    if (entity != null)
    {
      // Only magicshare messages of servicetype content or thumbnail go to
      // CloudAccessAgentService, through an UPLOAD intent that carries the inner body; these never
      // reach message listeners or the pending buffer.
      if (("magicshare".equalsIgnoreCase(entity.getAppid())) && (("content".equalsIgnoreCase(entity.getServiceType())) || ("thumbnail".equalsIgnoreCase(entity.getServiceType()))))
      {
        Intent intent = new Intent(this.context, CloudAccessAgentService.class);
        intent.setAction("com.lenovo.ms.cloudaccessagent.UPLOAD");
        intent.putExtra("message", entity.getBody());
        this.context.startService(intent);
        LOG.i("send intent !");
      }
      else synchronized (this.messageListeners)
      {
        // With no listener registered, the raw Message is buffered for addMessageListener to
        // replay; the loop below then has nothing to iterate.
        if (this.messageListeners.size() == 0)
        {
          this.pendingMessages.addElement(message);
          LOG.i("tmpMsg.addElement ");
        }
        Iterator iterator = this.messageListeners.iterator();
        while (iterator.hasNext())
        {
          IMessageListener listener = (IMessageListener)iterator.next();
          // A RemoteException from one listener is printed, and delivery goes on to the next
          // listener.
          try
          {
            LOG.i("listener.onMessage(entity);");
            listener.onMessage(entity);
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Called inline from processPacket. A subscribed presence adds the sender to the roster, a
   * subscribe presence refreshes the sender, available and unavailable presences go to the
   * helper's handlePresence, and any other type is ignored. Unlike presenceChanged, this queues
   * nothing on the worker.
   */
  private void handlePresence(Presence presence)
  {
    if (presence.getType() == Presence.Type.subscribed)
    {
      this.connectionManager.addRosterFriend(presence.getFrom());
    }
    else if (presence.getType() == Presence.Type.subscribe)
    {
      this.connectionManager.refreshFriend(presence.getFrom());
    }
    else if ((presence.getType() == Presence.Type.available) || (presence.getType() == Presence.Type.unavailable))
    {
      this.connectionManager.handlePresence(presence);
    }
  }

  /**
   * Expects a body like {"magicmessage":{"appid":..,"servicetype":..,"type":..,"body":..}}.
   * Malformed JSON or any missing key raises JSONException, which is logged and turned into null,
   * so the caller skips that message.
   */
  private MessageEntity parseMessageEntity(String body)
  {
    MessageEntity entity;
    try
    {
      JSONObject json = new JSONObject(body).getJSONObject("magicmessage");
      entity = new MessageEntity();
      entity.setAppid(json.getString("appid"));
      entity.setServiceType(json.getString("servicetype"));
      entity.setType(json.getString("type"));
      entity.setBody(json.getString("body"));
    }
    catch (JSONException e)
    {
      LOG.i(e.toString());
      entity = null;
    }
    return entity;
  }

  /**
   * Synchronized on the bridge; a listener added before init is dropped because no helper exists
   * to hold it.
   */
  public synchronized void addXmppListener(XmppListener listener)
  {
    if (this.connectionManager != null)
      this.connectionManager.addListener(listener);
  }

  /**
   * Registers the listener, then replays every buffered message to this new listener only and
   * empties the buffer. All of this happens under the lock that handleMessage uses, so a message
   * arriving in between is not lost. Example: two messages that arrive with no listener both go to
   * the first listener added, and a listener added later sees neither.
   */
  public void addMessageListener(IMessageListener listener)
  {
    synchronized (this.messageListeners)
    {
    this.messageListeners.addElement(listener);
    LOG.i("tmpMsg.size = " + this.pendingMessages.size());
    if (this.pendingMessages.size() > 0)
    {
      Iterator iterator = this.pendingMessages.iterator();
      while (iterator.hasNext())
      {
        Message message = (Message)iterator.next();
        MessageEntity entity = parseMessageEntity(message.getBody());
        if (entity != null)
          try
          {
            listener.onMessage(entity);
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
      }
    }
    // The buffer is cleared even when an entry fails to parse, so each buffered message is
    // replayed at most once.
    this.pendingMessages.clear();
    }
  }

  /**
   * Like most public operations, this is queued only when isReady is true and dropped otherwise.
   */
  public void createGroup(String groupName)
  {
    if (isReady())
      this.executor.submit(new DeleteDeviceTask(this, groupName));
  }

  public void sendDeviceMessage(String deviceId, String name, Service service, String type, String payload, int port)
  {
    if (isReady())
      this.executor.submit(new DisconnectDeviceTask(this, deviceId, name, service, type, payload, port));
  }

  @Override
  public void entriesAdded(Collection<String> entries)
  {
    LOG.i("entriesAdded:" + entries.toString());
    this.executor.submit(new AddEntriesTask(this, entries));
  }

  @Override
  public void entriesDeleted(Collection<String> entries)
  {
    LOG.i("entriesDeleted:" + entries.toString());
    this.executor.submit(new RemoveEntriesTask(this, entries));
  }

  @Override
  public void entriesUpdated(Collection<String> entries)
  {
    LOG.i("entriesUpdated:" + entries.toString());
    this.executor.submit(new UpdateEntriesTask(this, entries));
  }

  public void loadRoster(String name)
  {
    if (isReady())
      this.executor.submit(new ForgetDeviceTask(this, name));
  }

  /**
   * Runs on the caller's thread, not on the worker, and returns null while not connected.
   */
  public Friend getFriend(String name)
  {
    return !isReady() ? null : this.connectionManager.getFriend(name);
  }

  public void handleQueryDevice(LeQueryDevicePacket packet)
  {
    if (isReady())
      this.executor.submit(new HandleQueryDeviceTask(this, packet));
  }

  /**
   * Creates the helper only once, keeps the latest context for later device checks and intents,
   * and queues a connection start on every call.
   */
  public void init(Context context)
  {
    this.context = context;
    if (this.connectionManager == null)
      this.connectionManager = new XmppHelper(this, context);
    this.executor.submit(new StartConnectionTask(this));
  }

  /**
   * False until init has created the helper; after that it follows the helper's isConnected.
   */
  public boolean isReady()
  {
    return this.connectionManager == null ? false : this.connectionManager.isConnected();
  }

  public void setFriendName(String name, String nickname)
  {
    if (isReady())
      this.executor.submit(new PairDeviceWithInfoTask(this, name, nickname));
  }

  @Override
  public void presenceChanged(Presence presence)
  {
    LOG.i("presenceChanged:" + presence.toString());
    this.executor.submit(new HandlePresenceTask(this, presence));
  }

  /**
   * Dispatches by packet class in this order. Only GET device queries go through the worker;
   * device lists, messages, presences and query results are handled on the delivering thread. A
   * query IQ of any other type is ignored.
   */
  @Override
  public void processPacket(Packet packet)
  {
    if ((packet instanceof LeDevicesPacket))
    {
      handleAddDevices((LeDevicesPacket)packet);
    }
    else if ((packet instanceof Message))
    {
      handleMessage((Message)packet);
    }
    else if ((packet instanceof Presence))
    {
      handlePresence((Presence)packet);
    }
    else if ((packet instanceof LeQueryDevicePacket))
    {
      if (((LeQueryDevicePacket)packet).getType().equals(IQ.Type.GET))
        handleQueryDevice((LeQueryDevicePacket)packet);
      else if (((LeQueryDevicePacket)packet).getType().equals(IQ.Type.RESULT))
        handleDeviceResult((LeQueryDevicePacket)packet);
    }
  }

  public void refreshDevices()
  {
    if (isReady())
      this.executor.submit(new RefreshDevicesTask(this));
  }

  public synchronized void removeXmppListener(XmppListener listener)
  {
    if (this.connectionManager != null)
      this.connectionManager.removeListener(listener);
  }

  /**
   * Vector.removeElement locks the vector itself, the same lock the delivery and replay blocks
   * hold, so a removal cannot interleave with them.
   */
  public void removeMessageListener(IMessageListener listener)
  {
    this.messageListeners.removeElement(listener);
  }

  public void addFriendToGroup(String name, String groupName)
  {
    if (isReady())
      this.executor.submit(new UpdateFriendTask(this, name, groupName));
  }

  public void sendServiceMessage(String deviceId, Service service, String name, String type, String payload, int port)
  {
    if (isReady())
      this.executor.submit(new SendServiceMessageTask(this, deviceId, service, name, type, payload, port));
  }

  /**
   * This is the only send that is queued without an isReady check. Its task skips the call when no
   * helper exists, and a request submitted right after init runs after the queued connection
   * start.
   */
  public void sendServiceRequest(String deviceId, String name, Service service, String type, String payload, int port)
  {
    this.executor.submit(new SendServiceRequestTask(this, deviceId, name, service, type, payload, port));
  }

  public void setDeviceEnabled(String deviceId, boolean enabled)
  {
    if (isReady())
      this.executor.submit(new SetDeviceEnabledTask(this, deviceId, enabled));
  }

  /**
   * Needs only an existing helper, not a live connection, since its task restarts the connection.
   */
  public void startDiscovery()
  {
    if (this.connectionManager != null)
      this.executor.submit(new StartDiscoveryTask(this));
  }

  /**
   * The heartbeat timer is cancelled first, and a cancelled java.util.Timer accepts no new tasks,
   * so the heartbeat does not come back for this instance. The stop task is queued only if
   * connected, and the worker thread keeps running.
   */
  public void stop()
  {
    this.timer.cancel();
    if (isReady())
      this.executor.submit(new StopDiscoveryTask(this));
  }

  public void unpairDevice(String deviceId)
  {
    if (isReady())
      this.executor.submit(new UnpairDeviceTask(this, deviceId));
  }

  public void removeFriendFromGroup(String name, String groupName)
  {
    if (isReady())
      this.executor.submit(new UpdateDeviceTask(this, name, groupName));
  }

  public void createFriend(String name, String nickname, String[] groups)
  {
    if (isReady())
      this.executor.submit(new UpdateDeviceTagsTask(this, name, nickname, groups));
  }

  public void renameGroup(String groupName, String newName)
  {
    if (isReady())
      this.executor.submit(new PairDeviceTask(this, groupName, newName));
  }
}
