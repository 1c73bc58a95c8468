package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.Service;
import java.util.List;

/**
 * Binder contract of DeviceDiscoveryService: devices, friends, listeners and messages to devices.
 */
public abstract interface IDeviceDiscovery extends IInterface
{
  public abstract void addMessageListener(IMessageListener listener)
    throws RemoteException;

  public abstract void addService(Service service)
    throws RemoteException;

  public abstract void addDeviceListener(DeviceListener deviceListener)
    throws RemoteException;

  public abstract void addFriendListener(FriendListener friendListener)
    throws RemoteException;

  public abstract void addXmppListener(XmppListener xmppListener)
    throws RemoteException;

  public abstract void sendMessage(String deviceId, Service service, String id, String type, String body, int port)
    throws RemoteException;

  public abstract void setFriendName(String name, String nickname)
    throws RemoteException;

  public abstract void sendMessageToDevice(String deviceId, String deviceType, Service service, String id, String body, int port)
    throws RemoteException;

  public abstract void createFriend(String name, String nickname, String[] groups)
    throws RemoteException;

  public abstract void setDeviceEnabled(String deviceId, boolean enable)
    throws RemoteException;

  public abstract List<Device> getDevices()
    throws RemoteException;

  public abstract Device getLocalDevice()
    throws RemoteException;

  public abstract Device getDevice(String deviceId)
    throws RemoteException;

  public abstract void removeMessageListener(IMessageListener listener)
    throws RemoteException;

  public abstract void removeService(Service service)
    throws RemoteException;

  public abstract void removeDeviceListener(DeviceListener deviceListener)
    throws RemoteException;

  public abstract void removeFriendListener(FriendListener friendListener)
    throws RemoteException;

  public abstract void removeXmppListener(XmppListener xmppListener)
    throws RemoteException;

  public abstract void onEventIgnored(String event)
    throws RemoteException;

  public abstract void onIdle()
    throws RemoteException;

  public abstract void renameGroup(String groupName, String newName)
    throws RemoteException;

  public abstract void sendDeviceMessage(String deviceId, String deviceType, Service service, String id, String type, int port)
    throws RemoteException;

  public abstract List<Friend> getFriends()
    throws RemoteException;

  public abstract Friend getFriend(String jid)
    throws RemoteException;

  public abstract void reconnectLanDiscovery()
    throws RemoteException;

  public abstract void addFriendToGroup(String name, String groupName)
    throws RemoteException;

  public abstract void unpairDevice(String deviceId)
    throws RemoteException;

  public abstract void reloadLanDiscovery()
    throws RemoteException;

  public abstract void createGroup(String groupName)
    throws RemoteException;

  public abstract String getDeviceAddress(String deviceId)
    throws RemoteException;

  public abstract void loadRoster(String jid)
    throws RemoteException;

  public abstract void onMessageIgnored(String messageId, String from, Service service, String type, String subType, int port)
    throws RemoteException;

  public abstract void removeFriendFromGroup(String name, String groupName)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDeviceDiscovery
  {
    private static final String DESCRIPTOR = "com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IDeviceDiscovery asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IDeviceDiscovery)))
        return (IDeviceDiscovery)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        data.enforceInterface(DESCRIPTOR);
        IMessageListener listener = IMessageListener.Stub.asInterface(data.readStrongBinder());
        addMessageListener(listener);
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface(DESCRIPTOR);
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        addService(service);
        reply.writeNoException();
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        DeviceListener deviceListener = DeviceListener.Stub.asInterface(data.readStrongBinder());
        addDeviceListener(deviceListener);
        reply.writeNoException();
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        FriendListener friendListener = FriendListener.Stub.asInterface(data.readStrongBinder());
        addFriendListener(friendListener);
        reply.writeNoException();
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        XmppListener xmppListener = XmppListener.Stub.asInterface(data.readStrongBinder());
        addXmppListener(xmppListener);
        reply.writeNoException();
        return true;
      }
      case 6:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        String id = data.readString();
        String type = data.readString();
        String body = data.readString();
        int port = data.readInt();
        sendMessage(deviceId, service, id, type, body, port);
        reply.writeNoException();
        return true;
      }
      case 7:
      {
        data.enforceInterface(DESCRIPTOR);
        String name = data.readString();
        String nickname = data.readString();
        setFriendName(name, nickname);
        reply.writeNoException();
        return true;
      }
      case 8:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String deviceType = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        String id = data.readString();
        String body = data.readString();
        int port = data.readInt();
        sendMessageToDevice(deviceId, deviceType, service, id, body, port);
        reply.writeNoException();
        return true;
      }
      case 9:
      {
        data.enforceInterface(DESCRIPTOR);
        String name = data.readString();
        String nickname = data.readString();
        String[] groups = data.createStringArray();
        createFriend(name, nickname, groups);
        reply.writeNoException();
        return true;
      }
      case 10:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        boolean enable = data.readInt() != 0;
        setDeviceEnabled(deviceId, enable);
        reply.writeNoException();
        return true;
      }
      case 11:
      {
        data.enforceInterface(DESCRIPTOR);
        List<Device> result = getDevices();
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      }
      case 12:
      {
        data.enforceInterface(DESCRIPTOR);
        Device result = getLocalDevice();
        reply.writeNoException();
        if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
        return true;
      }
      case 13:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        Device result = getDevice(deviceId);
        reply.writeNoException();
        if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
        return true;
      }
      case 14:
      {
        data.enforceInterface(DESCRIPTOR);
        IMessageListener listener = IMessageListener.Stub.asInterface(data.readStrongBinder());
        removeMessageListener(listener);
        reply.writeNoException();
        return true;
      }
      case 15:
      {
        data.enforceInterface(DESCRIPTOR);
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        removeService(service);
        reply.writeNoException();
        return true;
      }
      case 16:
      {
        data.enforceInterface(DESCRIPTOR);
        DeviceListener deviceListener = DeviceListener.Stub.asInterface(data.readStrongBinder());
        removeDeviceListener(deviceListener);
        reply.writeNoException();
        return true;
      }
      case 17:
      {
        data.enforceInterface(DESCRIPTOR);
        FriendListener friendListener = FriendListener.Stub.asInterface(data.readStrongBinder());
        removeFriendListener(friendListener);
        reply.writeNoException();
        return true;
      }
      case 18:
      {
        data.enforceInterface(DESCRIPTOR);
        XmppListener xmppListener = XmppListener.Stub.asInterface(data.readStrongBinder());
        removeXmppListener(xmppListener);
        reply.writeNoException();
        return true;
      }
      case 19:
      {
        data.enforceInterface(DESCRIPTOR);
        String event = data.readString();
        onEventIgnored(event);
        reply.writeNoException();
        return true;
      }
      case 20:
      {
        data.enforceInterface(DESCRIPTOR);
        onIdle();
        reply.writeNoException();
        return true;
      }
      case 21:
      {
        data.enforceInterface(DESCRIPTOR);
        String groupName = data.readString();
        String newName = data.readString();
        renameGroup(groupName, newName);
        reply.writeNoException();
        return true;
      }
      case 22:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String deviceType = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        String id = data.readString();
        String type = data.readString();
        int port = data.readInt();
        sendDeviceMessage(deviceId, deviceType, service, id, type, port);
        reply.writeNoException();
        return true;
      }
      case 23:
      {
        data.enforceInterface(DESCRIPTOR);
        List<Friend> result = getFriends();
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      }
      case 24:
      {
        data.enforceInterface(DESCRIPTOR);
        String jid = data.readString();
        Friend result = getFriend(jid);
        reply.writeNoException();
        if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
        return true;
      }
      case 25:
      {
        data.enforceInterface(DESCRIPTOR);
        reconnectLanDiscovery();
        reply.writeNoException();
        return true;
      }
      case 26:
      {
        data.enforceInterface(DESCRIPTOR);
        String name = data.readString();
        String groupName = data.readString();
        addFriendToGroup(name, groupName);
        reply.writeNoException();
        return true;
      }
      case 27:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        unpairDevice(deviceId);
        reply.writeNoException();
        return true;
      }
      case 28:
      {
        data.enforceInterface(DESCRIPTOR);
        reloadLanDiscovery();
        reply.writeNoException();
        return true;
      }
      case 29:
      {
        data.enforceInterface(DESCRIPTOR);
        String groupName = data.readString();
        createGroup(groupName);
        reply.writeNoException();
        return true;
      }
      case 30:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String result = getDeviceAddress(deviceId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 31:
      {
        data.enforceInterface(DESCRIPTOR);
        String jid = data.readString();
        loadRoster(jid);
        reply.writeNoException();
        return true;
      }
      case 32:
      {
        data.enforceInterface(DESCRIPTOR);
        String messageId = data.readString();
        String from = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        String type = data.readString();
        String subType = data.readString();
        int port = data.readInt();
        onMessageIgnored(messageId, from, service, type, subType, port);
        reply.writeNoException();
        return true;
      }
      case 33:
      {
        data.enforceInterface(DESCRIPTOR);
        String name = data.readString();
        String groupName = data.readString();
        removeFriendFromGroup(name, groupName);
        reply.writeNoException();
        return true;
      }
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IDeviceDiscovery
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void addMessageListener(IMessageListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void addService(Service service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void addDeviceListener(DeviceListener deviceListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(deviceListener != null ? deviceListener.asBinder() : null);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void addFriendListener(FriendListener friendListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(friendListener != null ? friendListener.asBinder() : null);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void addXmppListener(XmppListener xmppListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(xmppListener != null ? xmppListener.asBinder() : null);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendMessage(String deviceId, Service service, String id, String type, String body, int port)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          data.writeString(id);
          data.writeString(type);
          data.writeString(body);
          data.writeInt(port);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setFriendName(String name, String nickname)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(name);
          data.writeString(nickname);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendMessageToDevice(String deviceId, String deviceType, Service service, String id, String body, int port)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(deviceType);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          data.writeString(id);
          data.writeString(body);
          data.writeInt(port);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void createFriend(String name, String nickname, String[] groups)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(name);
          data.writeString(nickname);
          data.writeStringArray(groups);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setDeviceEnabled(String deviceId, boolean enable)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeInt(enable ? 1 : 0);
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<Device> getDevices()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
          return reply.createTypedArrayList(Device.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Device getLocalDevice()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Device.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Device getDevice(String deviceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          this.mRemote.transact(13, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Device.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeMessageListener(IMessageListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(14, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeService(Service service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(15, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeDeviceListener(DeviceListener deviceListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(deviceListener != null ? deviceListener.asBinder() : null);
          this.mRemote.transact(16, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeFriendListener(FriendListener friendListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(friendListener != null ? friendListener.asBinder() : null);
          this.mRemote.transact(17, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeXmppListener(XmppListener xmppListener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(xmppListener != null ? xmppListener.asBinder() : null);
          this.mRemote.transact(18, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onEventIgnored(String event)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(event);
          this.mRemote.transact(19, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onIdle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(20, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void renameGroup(String groupName, String newName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(groupName);
          data.writeString(newName);
          this.mRemote.transact(21, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendDeviceMessage(String deviceId, String deviceType, Service service, String id, String type, int port)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(deviceType);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          data.writeString(id);
          data.writeString(type);
          data.writeInt(port);
          this.mRemote.transact(22, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<Friend> getFriends()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(23, data, reply, 0);
          reply.readException();
          return reply.createTypedArrayList(Friend.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Friend getFriend(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(jid);
          this.mRemote.transact(24, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Friend.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void reconnectLanDiscovery()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(25, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void addFriendToGroup(String name, String groupName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(name);
          data.writeString(groupName);
          this.mRemote.transact(26, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void unpairDevice(String deviceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          this.mRemote.transact(27, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void reloadLanDiscovery()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(28, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void createGroup(String groupName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(groupName);
          this.mRemote.transact(29, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDeviceAddress(String deviceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          this.mRemote.transact(30, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void loadRoster(String jid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(jid);
          this.mRemote.transact(31, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onMessageIgnored(String messageId, String from, Service service, String type, String subType, int port)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(messageId);
          data.writeString(from);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          data.writeString(type);
          data.writeString(subType);
          data.writeInt(port);
          this.mRemote.transact(32, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeFriendFromGroup(String name, String groupName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(name);
          data.writeString(groupName);
          this.mRemote.transact(33, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
