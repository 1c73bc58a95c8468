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
        String key = data.readString();
        String result = queryAlias(key);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 2:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String key = data.readString();
        String result = getStToken(namespace, key);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String payload = data.readString();
        String result = loadFetchToken(namespace, algorithm, key, payload);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String key2 = data.readString();
        String key3 = data.readString();
        String payload = data.readString();
        String extra = data.readString();
        String result = requestFetchTokenWithMsg(namespace, algorithm, key, key2, key3, payload, extra);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        boolean flag = data.readInt() != 0;
        String key = data.readString();
        String key2 = data.readString();
        String payload = data.readString();
        String result = loadIssuedTokenWithPersistence(namespace, flag, key, key2, payload);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 6:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        boolean a = data.readInt() != 0;
        boolean b = data.readInt() != 0;
        String key = data.readString();
        String key2 = data.readString();
        String payload = data.readString();
        String extra = data.readString();
        String result = createIssuedToken(namespace, a, b, key, key2, payload, extra);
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
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String payload = data.readString();
        String signature = data.readString();
        boolean result = isIssuedTokenValid(namespace, algorithm, key, payload, signature);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 9:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String key2 = data.readString();
        String key3 = data.readString();
        String payload = data.readString();
        boolean result = verifyTokenWithPeer(namespace, algorithm, key, key2, key3, payload);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 10:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String payload = data.readString();
        String result = loadIssuedToken(namespace, algorithm, key, payload);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 11:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String algorithm = data.readString();
        String key = data.readString();
        String key2 = data.readString();
        String key3 = data.readString();
        String payload = data.readString();
        String result = requestFetchToken(namespace, algorithm, key, key2, key3, payload);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 12:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        boolean a = data.readInt() != 0;
        boolean b = data.readInt() != 0;
        String key = data.readString();
        String key2 = data.readString();
        String payload = data.readString();
        String extra = data.readString();
        String result = createSameAccountIssuedToken(namespace, a, b, key, key2, payload, extra);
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
        String namespace = data.readString();
        String alias = data.readString();
        removeNonPersistentIssuedToken(namespace, alias);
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
        String namespace = data.readString();
        String key = data.readString();
        List<String> result = listAppliedDeviceIds(namespace, key);
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 17:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String key = data.readString();
        String provider = data.readString();
        String permission = data.readString();
        removeIssuedToken(namespace, key, provider, permission);
        reply.writeNoException();
        return true;
      }
      case 18:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String provider = data.readString();
        List<String> result = listIssuedTokens(namespace, provider);
        reply.writeNoException();
        reply.writeStringList(result);
        return true;
      }
      case 19:
      {
        data.enforceInterface(DESCRIPTOR);
        String namespace = data.readString();
        String key = data.readString();
        String provider = data.readString();
        String permission = data.readString();
        removeFetchToken(namespace, key, provider, permission);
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

      public String queryAlias(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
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

      public String getStToken(String namespace, String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(key);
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

      public String loadFetchToken(String namespace, String algorithm, String key, String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(payload);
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

      public String requestFetchTokenWithMsg(String namespace, String algorithm, String key, String key2, String key3, String payload, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(key3);
          data.writeString(payload);
          data.writeString(extra);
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

      public String loadIssuedTokenWithPersistence(String namespace, boolean flag, String key, String key2, String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeInt(flag ? 1 : 0);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(payload);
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

      public String createIssuedToken(String namespace, boolean a, boolean b, String key, String key2, String payload, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeInt(a ? 1 : 0);
          data.writeInt(b ? 1 : 0);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(payload);
          data.writeString(extra);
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

      public boolean isIssuedTokenValid(String namespace, String algorithm, String key, String payload, String signature)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(payload);
          data.writeString(signature);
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

      public boolean verifyTokenWithPeer(String namespace, String algorithm, String key, String key2, String key3, String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(key3);
          data.writeString(payload);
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

      public String loadIssuedToken(String namespace, String algorithm, String key, String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(payload);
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

      public String requestFetchToken(String namespace, String algorithm, String key, String key2, String key3, String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(algorithm);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(key3);
          data.writeString(payload);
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

      public String createSameAccountIssuedToken(String namespace, boolean a, boolean b, String key, String key2, String payload, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeInt(a ? 1 : 0);
          data.writeInt(b ? 1 : 0);
          data.writeString(key);
          data.writeString(key2);
          data.writeString(payload);
          data.writeString(extra);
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

      public void removeNonPersistentIssuedToken(String namespace, String alias)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(alias);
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

      public List<String> listAppliedDeviceIds(String namespace, String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(key);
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

      public void removeIssuedToken(String namespace, String key, String provider, String permission)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(key);
          data.writeString(provider);
          data.writeString(permission);
          this.mRemote.transact(17, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> listIssuedTokens(String namespace, String provider)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(provider);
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

      public void removeFetchToken(String namespace, String key, String provider, String permission)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(key);
          data.writeString(provider);
          data.writeString(permission);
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
