package com.lenovo.ms.deviceserver.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract of SecurityService: tokens issued to and received from peer devices.
 */
public abstract interface SecurityService2 extends IInterface
{
  public abstract String queryAlias(String deviceId)
    throws RemoteException;

  public abstract String getStToken(String uuid, String realm)
    throws RemoteException;

  public abstract String loadFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract String requestFetchTokenWithMsg(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId, String message)
    throws RemoteException;

  public abstract String loadIssuedTokenWithPersistence(String deviceId, boolean persistent, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract String createIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract void removeNonPersistentIssuedTokens()
    throws RemoteException;

  public abstract boolean isIssuedTokenValid(String token, String deviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract boolean verifyTokenWithPeer(String server, String deviceId, String token, String dstAppId, String serviceType, String srcAppId)
    throws RemoteException;

  public abstract String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract String requestFetchToken(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract String createSameAccountIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract List<String> listAppliedDeviceIds()
    throws RemoteException;

  public abstract void removeNonPersistentIssuedToken(String deviceId, String serverAppId)
    throws RemoteException;

  public abstract List<String> listIssuedTokens()
    throws RemoteException;

  public abstract List<String> listAppliedDeviceIds(String clientAppId, String serviceType)
    throws RemoteException;

  public abstract void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public abstract List<String> listIssuedTokens(String serverAppId, String serviceType)
    throws RemoteException;

  public abstract void removeFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements SecurityService2
  {
    private static final String DESCRIPTOR = "com.lenovo.ms.deviceserver.security.SecurityService2";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static SecurityService2 asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof SecurityService2)))
        return (SecurityService2)localInterface;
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
        String deviceId = data.readString();
        String result = queryAlias(deviceId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 2:
      {
        data.enforceInterface(DESCRIPTOR);
        String uuid = data.readString();
        String realm = data.readString();
        String result = getStToken(uuid, realm);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = loadFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        String server = data.readString();
        String deviceId = data.readString();
        String remoteDeviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String message = data.readString();
        String result = requestFetchTokenWithMsg(server, deviceId, remoteDeviceId, serverAppId, serverServiceType, clientAppId, message);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        boolean persistent = data.readInt() != 0;
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = loadIssuedTokenWithPersistence(deviceId, persistent, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 6:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        boolean persistent = data.readInt() != 0;
        boolean granted = data.readInt() != 0;
        String account = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = createIssuedToken(deviceId, persistent, granted, account, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 7:
      {
        data.enforceInterface(DESCRIPTOR);
        removeNonPersistentIssuedTokens();
        reply.writeNoException();
        return true;
      }
      case 8:
      {
        data.enforceInterface(DESCRIPTOR);
        String token = data.readString();
        String deviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        boolean result = isIssuedTokenValid(token, deviceId, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 9:
      {
        data.enforceInterface(DESCRIPTOR);
        String server = data.readString();
        String deviceId = data.readString();
        String token = data.readString();
        String dstAppId = data.readString();
        String serviceType = data.readString();
        String srcAppId = data.readString();
        boolean result = verifyTokenWithPeer(server, deviceId, token, dstAppId, serviceType, srcAppId);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 10:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = loadIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 11:
      {
        data.enforceInterface(DESCRIPTOR);
        String server = data.readString();
        String deviceId = data.readString();
        String remoteDeviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = requestFetchToken(server, deviceId, remoteDeviceId, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 12:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        boolean persistent = data.readInt() != 0;
        boolean granted = data.readInt() != 0;
        String account = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        String result = createSameAccountIssuedToken(deviceId, persistent, granted, account, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 13:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> result = listAppliedDeviceIds();
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 14:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String serverAppId = data.readString();
        removeNonPersistentIssuedToken(deviceId, serverAppId);
        reply.writeNoException();
        return true;
      }
      case 15:
      {
        data.enforceInterface(DESCRIPTOR);
        List<String> result = listIssuedTokens();
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 16:
      {
        data.enforceInterface(DESCRIPTOR);
        String clientAppId = data.readString();
        String serviceType = data.readString();
        List<String> result = listAppliedDeviceIds(clientAppId, serviceType);
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 17:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        removeIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
        reply.writeNoException();
        return true;
      }
      case 18:
      {
        data.enforceInterface(DESCRIPTOR);
        String serverAppId = data.readString();
        String serviceType = data.readString();
        List<String> result = listIssuedTokens(serverAppId, serviceType);
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 19:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        String serverAppId = data.readString();
        String serverServiceType = data.readString();
        String clientAppId = data.readString();
        removeFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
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
      implements SecurityService2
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

      public String queryAlias(String deviceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getStToken(String uuid, String realm)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(uuid);
          data.writeString(realm);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String loadFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String requestFetchTokenWithMsg(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId, String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(server);
          data.writeString(deviceId);
          data.writeString(remoteDeviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          data.writeString(message);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String loadIssuedTokenWithPersistence(String deviceId, boolean persistent, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeInt(persistent ? 1 : 0);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String createIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeInt(persistent ? 1 : 0);
          data.writeInt(granted ? 1 : 0);
          data.writeString(account);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeNonPersistentIssuedTokens()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isIssuedTokenValid(String token, String deviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(token);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean verifyTokenWithPeer(String server, String deviceId, String token, String dstAppId, String serviceType, String srcAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(server);
          data.writeString(deviceId);
          data.writeString(token);
          data.writeString(dstAppId);
          data.writeString(serviceType);
          data.writeString(srcAppId);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String requestFetchToken(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(server);
          data.writeString(deviceId);
          data.writeString(remoteDeviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String createSameAccountIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeInt(persistent ? 1 : 0);
          data.writeInt(granted ? 1 : 0);
          data.writeString(account);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> listAppliedDeviceIds()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(13, data, reply, 0);
          reply.readException();
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeNonPersistentIssuedToken(String deviceId, String serverAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          this.mRemote.transact(14, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> listIssuedTokens()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(15, data, reply, 0);
          reply.readException();
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> listAppliedDeviceIds(String clientAppId, String serviceType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(clientAppId);
          data.writeString(serviceType);
          this.mRemote.transact(16, data, reply, 0);
          reply.readException();
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(17, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> listIssuedTokens(String serverAppId, String serviceType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serverAppId);
          data.writeString(serviceType);
          this.mRemote.transact(18, data, reply, 0);
          reply.readException();
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          data.writeString(serverAppId);
          data.writeString(serverServiceType);
          data.writeString(clientAppId);
          this.mRemote.transact(19, data, reply, 0);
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
