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
  static final Logger LOG = Logger.getLogger("LeXmppBridge");
  private static XmppBridge instance;
  private Context context;
  XmppHelper connectionManager;
  private ExecutorService executor;
  private Vector<IMessageListener> messageListeners;
  // Messages received while no listener was registered
  private Vector<Message> pendingMessages;
  private Timer timer;

  private XmppBridge()
  {
    this.timer = new Timer();
    this.executor = Executors.newFixedThreadPool(1);
    this.timer.schedule(new HeartbeatTask(this), 0L, 180000L);
    this.messageListeners = new Vector();
    this.pendingMessages = new Vector();
  }

  public static synchronized XmppBridge getInstance()
  {
    if (instance == null) {
      instance = new XmppBridge();
    }
    return instance;
  }

  private void handleAddDevices(LeDevicesPacket paramLeDevicesPacket)
  {
    LOG.i("onAddDevices");
    DeviceCache localDeviceCache = DeviceCache.getInstance();
    Iterator localIterator = paramLeDevicesPacket.getDevices().iterator();
    while (localIterator.hasNext())
    {
      LeDevicesPacket.DevicePacket localDevicePacket = (LeDevicesPacket.DevicePacket)localIterator.next();
      EnhanceDevice localEnhanceDevice = new EnhanceDevice();
      Device localDevice = new Device(localDevicePacket);
      DeviceUtil.checkConnectType(localDevice, this.context);
      localEnhanceDevice.setDevice(localDevice);
      localEnhanceDevice.setReady(true);
      localDeviceCache.addDevice(localEnhanceDevice);
    }
  }

  private void handleDeviceResult(LeQueryDevicePacket paramLeQueryDevicePacket)
  {
    LOG.i("onAddDevice");
    DeviceCache localDeviceCache = DeviceCache.getInstance();
    LeDevicesPacket.DevicePacket localDevicePacket = paramLeQueryDevicePacket.getDevice();
    localDevicePacket.setJid(paramLeQueryDevicePacket.getFrom());
    EnhanceDevice localEnhanceDevice = new EnhanceDevice();
    Device localDevice = new Device(localDevicePacket);
    DeviceUtil.checkConnectType(localDevice, this.context);
    localEnhanceDevice.setDevice(localDevice);
    localEnhanceDevice.setReady(true);
    localDeviceCache.addDevice(localEnhanceDevice);
  }

  private void handleMessage(Message paramMessage)
  {
    LOG.i(paramMessage.getBody());
    MessageEntity localMessageEntity = parseMessageEntity(paramMessage.getBody());
    if (localMessageEntity != null)
    {
      if (("magicshare".equalsIgnoreCase(localMessageEntity.getAppid())) && (("content".equalsIgnoreCase(localMessageEntity.getServiceType())) || ("thumbnail".equalsIgnoreCase(localMessageEntity.getServiceType()))))
      {
        Intent localIntent = new Intent(this.context, CloudAccessAgentService.class);
        localIntent.setAction("com.lenovo.ms.cloudaccessagent.UPLOAD");
        localIntent.putExtra("message", localMessageEntity.getBody());
        this.context.startService(localIntent);
        LOG.i("send intent !");
      }
      else synchronized (this.messageListeners)
      {
        if (this.messageListeners.size() == 0)
        {
          this.pendingMessages.addElement(paramMessage);
          LOG.i("tmpMsg.addElement ");
        }
        Iterator localIterator = this.messageListeners.iterator();
        while (localIterator.hasNext())
        {
          IMessageListener localIMessageListener = (IMessageListener)localIterator.next();
          try
          {
            LOG.i("listener.onMessage(entity);");
            localIMessageListener.onMessage(localMessageEntity);
          }
          catch (RemoteException localRemoteException)
          {
            localRemoteException.printStackTrace();
          }
        }
      }
    }
  }

  private void handlePresence(Presence paramPresence)
  {
    if (paramPresence.getType() == Presence.Type.subscribed)
    {
      String str3 = paramPresence.getFrom();
      this.connectionManager.addRosterFriend(str3);
    }
    else if (paramPresence.getType() == Presence.Type.subscribe)
    {
      String str2 = paramPresence.getFrom();
      this.connectionManager.refreshFriend(str2);
    }
    else if ((paramPresence.getType() == Presence.Type.available) || (paramPresence.getType() == Presence.Type.unavailable))
    {
      this.connectionManager.handlePresence(paramPresence);
    }
  }

  private MessageEntity parseMessageEntity(String paramString)
  {
    MessageEntity localMessageEntity;
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString).getJSONObject("magicmessage");
      localMessageEntity = new MessageEntity();
      localMessageEntity.setAppid(localJSONObject.getString("appid"));
      localMessageEntity.setServiceType(localJSONObject.getString("servicetype"));
      localMessageEntity.setType(localJSONObject.getString("type"));
      localMessageEntity.setBody(localJSONObject.getString("body"));
    }
    catch (JSONException localJSONException)
    {
      LOG.i(localJSONException.toString());
      localMessageEntity = null;
    }
    return localMessageEntity;
  }

  public synchronized void addDevice(XmppListener paramXmppListener)
  {
    if (this.connectionManager != null)
      this.connectionManager.addListener(paramXmppListener);
  }

  public void addMessageListener(IMessageListener paramIMessageListener)
  {
    synchronized (this.messageListeners)
    {
    this.messageListeners.addElement(paramIMessageListener);
    LOG.i("tmpMsg.size = " + this.pendingMessages.size());
    if (this.pendingMessages.size() > 0)
    {
      Iterator localIterator = this.pendingMessages.iterator();
      while (localIterator.hasNext())
      {
        Message localMessage = (Message)localIterator.next();
        MessageEntity localMessageEntity = parseMessageEntity(localMessage.getBody());
        if (localMessageEntity != null)
          try
          {
            paramIMessageListener.onMessage(localMessageEntity);
          }
          catch (RemoteException localRemoteException)
          {
            localRemoteException.printStackTrace();
          }
      }
    }
    this.pendingMessages.clear();
    }
  }

  public void deleteDevice(String paramString)
  {
    if (isReady())
      this.executor.submit(new DeleteDeviceTask(this, paramString));
  }

  public void disconnectDevice(String paramString1, String paramString2, Service paramService, String paramString3, String paramString4, int paramInt)
  {
    if (isReady())
      this.executor.submit(new DisconnectDeviceTask(this, paramString1, paramString2, paramService, paramString3, paramString4, paramInt));
  }

  @Override
  public void entriesAdded(Collection<String> paramCollection)
  {
    LOG.i("entriesAdded:" + paramCollection.toString());
    this.executor.submit(new AddEntriesTask(this, paramCollection));
  }

  @Override
  public void entriesDeleted(Collection<String> paramCollection)
  {
    LOG.i("entriesDeleted:" + paramCollection.toString());
    this.executor.submit(new RemoveEntriesTask(this, paramCollection));
  }

  @Override
  public void entriesUpdated(Collection<String> paramCollection)
  {
    LOG.i("entriesUpdated:" + paramCollection.toString());
    this.executor.submit(new UpdateEntriesTask(this, paramCollection));
  }

  public void forgetDevice(String paramString)
  {
    if (isReady())
      this.executor.submit(new ForgetDeviceTask(this, paramString));
  }

  public Friend getFriend(String paramString)
  {
    return !isReady() ? null : this.connectionManager.getFriend(paramString);
  }

  public void handleQueryDevice(LeQueryDevicePacket paramLeQueryDevicePacket)
  {
    if (isReady())
      this.executor.submit(new HandleQueryDeviceTask(this, paramLeQueryDevicePacket));
  }

  public void init(Context paramContext)
  {
    this.context = paramContext;
    if (this.connectionManager == null)
      this.connectionManager = new XmppHelper(this, paramContext);
    this.executor.submit(new StartConnectionTask(this));
  }

  public boolean isReady()
  {
    return this.connectionManager == null ? false : this.connectionManager.isConnected();
  }

  public void pairDevice(String paramString1, String paramString2)
  {
    if (isReady())
      this.executor.submit(new PairDeviceWithInfoTask(this, paramString1, paramString2));
  }

  @Override
  public void presenceChanged(Presence paramPresence)
  {
    LOG.i("presenceChanged:" + paramPresence.toString());
    this.executor.submit(new HandlePresenceTask(this, paramPresence));
  }

  @Override
  public void processPacket(Packet paramPacket)
  {
    if ((paramPacket instanceof LeDevicesPacket))
    {
      handleAddDevices((LeDevicesPacket)paramPacket);
    }
    else if ((paramPacket instanceof Message))
    {
      handleMessage((Message)paramPacket);
    }
    else if ((paramPacket instanceof Presence))
    {
      handlePresence((Presence)paramPacket);
    }
    else if ((paramPacket instanceof LeQueryDevicePacket))
    {
      if (((LeQueryDevicePacket)paramPacket).getType().equals(IQ.Type.GET))
        handleQueryDevice((LeQueryDevicePacket)paramPacket);
      else if (((LeQueryDevicePacket)paramPacket).getType().equals(IQ.Type.RESULT))
        handleDeviceResult((LeQueryDevicePacket)paramPacket);
    }
  }

  public void refreshDevices()
  {
    if (isReady())
      this.executor.submit(new RefreshDevicesTask(this));
  }

  public synchronized void removeDevice(XmppListener paramXmppListener)
  {
    if (this.connectionManager != null)
      this.connectionManager.removeListener(paramXmppListener);
  }

  public void removeMessageListener(IMessageListener paramIMessageListener)
  {
    this.messageListeners.removeElement(paramIMessageListener);
  }

  public void sendFriendRequest(String paramString1, String paramString2)
  {
    if (isReady())
      this.executor.submit(new UpdateFriendTask(this, paramString1, paramString2));
  }

  public void sendServiceMessage(String paramString1, Service paramService, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    if (isReady())
      this.executor.submit(new SendServiceMessageTask(this, paramString1, paramService, paramString2, paramString3, paramString4, paramInt));
  }

  public void sendServiceRequest(String paramString1, String paramString2, Service paramService, String paramString3, String paramString4, int paramInt)
  {
    this.executor.submit(new SendServiceRequestTask(this, paramString1, paramString2, paramService, paramString3, paramString4, paramInt));
  }

  public void setDeviceEnabled(String paramString, boolean paramBoolean)
  {
    if (isReady())
      this.executor.submit(new SetDeviceEnabledTask(this, paramString, paramBoolean));
  }

  public void startDiscovery()
  {
    if (this.connectionManager != null)
      this.executor.submit(new StartDiscoveryTask(this));
  }

  public void stop()
  {
    this.timer.cancel();
    if (isReady())
      this.executor.submit(new StopDiscoveryTask(this));
  }

  public void unpairDevice(String paramString)
  {
    if (isReady())
      this.executor.submit(new UnpairDeviceTask(this, paramString));
  }

  public void updateDevice(String paramString1, String paramString2)
  {
    if (isReady())
      this.executor.submit(new UpdateDeviceTask(this, paramString1, paramString2));
  }

  public void updateDeviceTags(String paramString1, String paramString2, String[] paramArrayOfString)
  {
    if (isReady())
      this.executor.submit(new UpdateDeviceTagsTask(this, paramString1, paramString2, paramArrayOfString));
  }

  public void updateFriend(String paramString1, String paramString2)
  {
    if (isReady())
      this.executor.submit(new PairDeviceTask(this, paramString1, paramString2));
  }
}
