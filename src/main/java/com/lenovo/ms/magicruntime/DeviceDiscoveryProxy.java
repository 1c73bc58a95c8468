/*
 * Client-side wrapper around a bound remote device-discovery service. connect binds to it by
 * action and package, and each public call forwards to the IDeviceDiscovery binder once both
 * serviceConnection and discoveryService are non-null. Before that, services and device or friend
 * listeners are queued in vectors, and registerPendingServices and reRegisterListeners replay them
 * onto the binder. DeviceInfo objects that are also ItemListeners are kept in serviceMap, so
 * buffered incoming messages in pendingMessages can be delivered to them. disconnect either tears
 * the whole proxy down or, if only the bind is pending, just unbinds.
 */
package com.lenovo.ms.magicruntime;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceListener;
import com.lenovo.ms.deviceserver.devicediscovery.FriendListener;
import com.lenovo.ms.deviceserver.devicediscovery.Friend;
import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;
import com.lenovo.ms.deviceserver.devicediscovery.XmppListener;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.DeviceInfo.ItemListener;
import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceDiscoveryProxy {

  private String packageName =  null;
  private Context context = null;
  /**
   * This class never assigns it a binder, only null. It is package-private, so other classes in
   * the package can set it, and every forwarding method treats null as not connected.
   */
  IDeviceDiscovery discoveryService = null;
  ConnectionListener connectionListener = null;

  private ServiceConnection serviceConnection = new DeviceDiscoveryConnection(this);
  private boolean bound = false;
  private IMessageListener messageListener = new DeviceDiscoveryMessageListener(this);
  
  /**
   * Queues for registrations requested while no binder is held. The replay methods drain them.
   */
  private Vector<DeviceInfo> pendingServices;
  private Vector<DeviceListener> pendingDeviceListeners;
  private Vector<FriendListener> pendingFriendListeners;
  private Vector<XmppListener> pendingXmppListeners;

  /**
   * Keyed by DeviceInfo name + "." + id. For example, name "com.app" with id "cloudsync" gives
   * "com.app.cloudsync", the same form registerService builds from a message's appid and service
   * type.
   */
  Map<String, ItemListener> serviceMap;
  RuntimeListener serviceCallbacks;
  /**
   * Incoming messages not yet delivered. It is package-private, and an entry leaves only when
   * registerService finds a matching ItemListener for it.
   */
  Vector<MessageEntity> pendingMessages;

  public DeviceDiscoveryProxy(Context context, String packageName, RuntimeListener serviceCallbacks) {

    this.packageName = packageName;
    this.context = context;
    this.pendingServices = new Vector<DeviceInfo>();
    this.pendingDeviceListeners = new Vector<DeviceListener>();
    this.pendingFriendListeners = new Vector<FriendListener>();
    this.pendingXmppListeners = new Vector<XmppListener>();
    this.serviceMap = new HashMap<String, ItemListener>();
    this.serviceCallbacks = serviceCallbacks;
    this.pendingMessages = new Vector<MessageEntity>();
  }
  
  private Service createService(DeviceInfo deviceInfo){

    return new Service(deviceInfo.getName(), deviceInfo.getId(), deviceInfo.getAddress(), deviceInfo.getVersion() , deviceInfo.isLocal());

  }
  private String serviceKey(DeviceInfo deviceInfo ){
    return deviceInfo.getName() + "." + deviceInfo.getId();
  }
  /**
   * Replays queued services through registerService over a snapshot copy, then empties the queue.
   * With discoveryService set, each one reaches the remote service.
   */
  final void registerPendingServices(){

    for(DeviceInfo si : new ArrayList<DeviceInfo>(pendingServices)){
      registerService(si);
    }
    this.pendingServices.removeAllElements();

  }

  private void clearPendingServices(){
    this.pendingServices.removeAllElements();
  }

  /**
   * Drops queued listeners and removes the message listener from the remote service. It
   * dereferences discoveryService, so callers must hold a binder, as the first branch of
   * disconnect does.
   */
  private void unregisterMessageListener(){
    this.pendingDeviceListeners.removeAllElements();
    this.pendingFriendListeners.removeAllElements();
    this.pendingXmppListeners.removeAllElements();
    try {
      discoveryService.removeMessageListener(this.messageListener);
    } catch (RemoteException e) {
      e.printStackTrace();
  
    }
  
  }
  /**
   * Adds each queued listener to the remote service and empties each queue, then registers
   * messageListener. A RemoteException stops the sequence at that point, so later queues stay
   * filled and the message listener stays unregistered.
   */
  final void reRegisterListeners(){

    try {
      for(DeviceListener dl:pendingDeviceListeners){
        discoveryService.addDeviceListener(dl);
      }
      this.pendingDeviceListeners.removeAllElements();

      for(FriendListener fl:pendingFriendListeners){
        discoveryService.addFriendListener(fl);
      }
      this.pendingFriendListeners.removeAllElements();


      for(XmppListener xl:pendingXmppListeners){
        discoveryService.addXmppListener(xl);
      }
      this.pendingXmppListeners.removeAllElements();
      discoveryService.addMessageListener(messageListener);
      Log.i("DeviceServerProxy", "messageListener : idiscovery.registerMessageListener(messageListener)");

    } catch (RemoteException e) {

      e.printStackTrace();
    }

  }
  
  
    public Device getDevice(String id){
      Device device = null;
      if(serviceConnection!=null && discoveryService!=null){
        try {
          device = discoveryService.getDevice(id);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      return device;
    }
  
  
  
  /**
   * bound records whether bindService accepted the request; the binder itself arrives later
   * through serviceConnection. Does nothing once disconnect has cleared context.
   */
  public void connect() {

    if (context != null) {
      Intent intent = new Intent("com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService");
      intent.setPackage(packageName);
      bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

  }

  /**
   * While not connected, the listener is queued for reRegisterListeners. When connected, a
   * RemoteException is printed and the listener is not queued.
   */
  public void addDeviceListener(DeviceListener deviceListener) {

    if(serviceConnection!=null && discoveryService!=null){
      try {
        discoveryService.addDeviceListener(deviceListener);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else{
      pendingDeviceListeners.addElement(deviceListener);
    }

  }
  public void addFriendListener(FriendListener friendListener) {
    if(serviceConnection!=null && discoveryService!=null){
      try {
        discoveryService.addFriendListener(friendListener);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else{
      pendingFriendListeners.addElement(friendListener);
    }

  }
  
  public void setConnectionListener(
		ConnectionListener connectionListener) {
	this.connectionListener = connectionListener;
  }

  /**
   * When connected, builds a Service from the DeviceInfo and records ItemListeners in serviceMap.
   * Otherwise it applies an ExtendedDeviceInfo's alias as prefix, then adds the service remotely
   * and scans buffered messages. When not connected, the DeviceInfo is queued.
   */
  public void registerService(DeviceInfo deviceInfo) {
    try{
      if(serviceConnection!=null && discoveryService!=null){
        Service si = createService(deviceInfo);
        // An object that is both an ItemListener and an ExtendedDeviceInfo takes this branch, so
        // its alias is not applied as prefix.
        if(deviceInfo instanceof ItemListener){
          Log.i("DeviceServerProxy","register service : " + serviceKey(deviceInfo));
          serviceMap.put(serviceKey(deviceInfo), (ItemListener)deviceInfo);
        } else {
          if(deviceInfo instanceof DeviceInfo.ExtendedDeviceInfo){
            DeviceInfo.ExtendedDeviceInfo extendedDeviceInfo = (DeviceInfo.ExtendedDeviceInfo)deviceInfo;
            si.setPrefix(extendedDeviceInfo.getAlias());
          }
        }

        this.discoveryService.addService(si);
        // Walks a copy so that matched messages can be removed from pendingMessages inside the
        // loop.
        for(MessageEntity me:new ArrayList<MessageEntity>(pendingMessages)){
          String service = me.getServiceType(); 
          // Service type "content" is matched against services with id "cloudsync": appid
          // "com.app" with type "content" gives key "com.app.cloudsync".
          if(service.equals("content")){
            service="cloudsync";
          }
          String key = me.getAppid()+"." + service;
          Log.i("DeviceServerProxy","registerService message : " + me.getBody());
          Log.i("DeviceServerProxy","registerService filter : " + key);
          ItemListener itemListener = serviceMap.get(key);
          if(itemListener!=null){
            // A "notify" message is delivered as a removal and any other type as an addition.
            // Unmatched messages stay buffered for a later registration.
            if(me.getType().equals("notify")){
              itemListener.onItemRemoved(null, me.getBody(), me.getSubject());  
            } else {

                itemListener.onItemAdded(null, me.getBody(), me.getSubject());  
            }


            pendingMessages.removeElement(me);
          }  
        }
      } else {
        pendingServices.addElement(deviceInfo);
      }
    } catch(RemoteException e){
      e.printStackTrace();
    }
  }

  /**
   * Sends body and subject to one device as type "notify" with the given ack value. Does nothing
   * when not connected or when body is null or empty.
   */
  public void  sendNotification(String deviceId, DeviceInfo deviceInfo, String body, String subject, int ack) {
      if(serviceConnection!=null && discoveryService!=null){
        Log.i("DeviceServerProxy","notifyDevice");
        if(!TextUtils.isEmpty(body)){
          Service service = createService(deviceInfo);
          try {
            Log.i("DeviceServerProxy","idiscovery.sendMessageToDevice(deviceId, service, body, subject, dispatch);");
            this.discoveryService.sendMessageToDevice(deviceId, "notify", service, body, subject, ack);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
  }
  /**
   * Unlike sendNotification, also requires a non-empty subject. type and dispatch are passed
   * through unchanged.
   */
  public void sendMessage(String deviceId, DeviceInfo deviceInfo, String type, String subject, String body, int dispatch){
    if(serviceConnection!=null && discoveryService!=null){
      if(!TextUtils.isEmpty(body) && !TextUtils.isEmpty(subject)){
        Service service = createService(deviceInfo);
        try {
          this.discoveryService.sendMessage(deviceId, service, type, subject, body, dispatch);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void setDeviceName(String deviceId, String deviceName){
    if(serviceConnection!=null && discoveryService!=null){
      try {
        this.discoveryService.setFriendName(deviceId, deviceName);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public void updateDeviceTags(String name, String nickname,
      String[] groups) {

    if(serviceConnection!=null && discoveryService!=null){
      try {
        this.discoveryService.createFriend(name, nickname, groups);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
  public void setDeviceEnabled(String deviceId, boolean enable){
    if(serviceConnection!=null && discoveryService!=null){
      try {
        this.discoveryService.setDeviceEnabled(deviceId, enable);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }
  public Friend getFriend(String id){
    Friend friend = null;
    if(serviceConnection!=null && discoveryService!=null){
      try {
        friend = discoveryService.getFriend(id);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return friend;
  }
  /**
   * When fully connected, clears the queues, detaches the listeners, unbinds, and nulls the
   * connection, binder, context and callbacks, so every later call on this proxy is a no-op or
   * returns null. When bound but still without a binder, it only clears queued services and
   * unbinds, leaving the fields intact so connect can bind again.
   */
  public void disconnect(){
    if(serviceConnection!=null && discoveryService!=null && context!=null){
      clearPendingServices();
      unregisterMessageListener();
      context.unbindService(serviceConnection);
      
      serviceConnection = null;
      discoveryService = null;
      context = null;
      messageListener = null;
      connectionListener = null;
      serviceCallbacks = null;
      bound = false;
    } else if(serviceConnection!=null && context!=null && bound){
      clearPendingServices();
      context.unbindService(serviceConnection);
      bound = false;
    }
  }

  /**
   * Before connection, only removes the listener from the queue so it is not added on replay.
   */
  public void removeDeviceListener(DeviceListener deviceListener) {
    if(serviceConnection!=null && discoveryService!=null){
      try {
        discoveryService.removeDeviceListener(deviceListener);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else{
      pendingDeviceListeners.removeElement(deviceListener);
    }
    
  }
  /**
   * Before connection, drops the DeviceInfo from the queue. When connected, removes the service
   * remotely and forgets its ItemListener entry.
   */
  public void unregisterService(DeviceInfo deviceInfo) {
    try {
      if(serviceConnection!=null && discoveryService!=null){
        Service si = createService(deviceInfo);
        this.discoveryService.removeService(si);
        if(deviceInfo instanceof ItemListener){
          serviceMap.remove(serviceKey(deviceInfo));
        }
      } else{
        pendingServices.removeElement(deviceInfo);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

  }
  /**
   * Returns null when not connected. If the remote call throws, the empty list created beforehand
   * is returned instead.
   */
  public List<Device> getDeviceList() {
    List<Device> devices = null;
    if(serviceConnection != null && discoveryService != null){
      devices = new ArrayList<Device>();
      try {
        devices = this.discoveryService.getDevices();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return devices;
  }
  public void removeDevice(String deviceId) {
    if(serviceConnection!=null && discoveryService!=null){
      try {
        this.discoveryService.unpairDevice(deviceId);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }
  public Device getLocalDevice(){
    Device device = null;
    if(serviceConnection!=null && discoveryService!=null){
      try {
        device = discoveryService.getLocalDevice();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return device;
  }
  public List<Friend> getFriendList(){
    List<Friend> friendList = null;
    if(serviceConnection!=null && discoveryService!=null){
      try {
        friendList = discoveryService.getFriends();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return friendList;
  }
  
  /**
   * Has a single callback; this class only stores the listener and clears it on disconnect.
   */
  public interface ConnectionListener {
		/**
		 * service connected
		 */
		void onConnected();
  }
}
