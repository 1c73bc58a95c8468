package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for the XMPP connection state; getId identifies the listener across binder proxies.
 */
public abstract interface XmppListener extends IInterface
{
  public abstract String getId()
    throws RemoteException;

  public abstract void onConnected()
    throws RemoteException;

  public abstract void onDisconnected()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements XmppListener
  {
    private static final String DESCRIPTOR = "com.lenovo.ms.deviceserver.devicediscovery.XmppListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static XmppListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof XmppListener)))
        return (XmppListener)localInterface;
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
        String result = getId();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 2:
      {
        data.enforceInterface(DESCRIPTOR);
        onConnected();
        reply.writeNoException();
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        onDisconnected();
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
      implements XmppListener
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

      public String getId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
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

      public void onConnected()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDisconnected()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(3, data, reply, 0);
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
