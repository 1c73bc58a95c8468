package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for roster friend events; getId identifies the listener across binder proxies.
 */
public abstract interface FriendListener extends IInterface
{
  public abstract String getId()
    throws RemoteException;

  public abstract void onFriendAdded(Friend friend)
    throws RemoteException;

  public abstract void onFriendRemoved(Friend friend)
    throws RemoteException;

  public abstract void onFriendUpdated(Friend friend)
    throws RemoteException;

  public abstract void onFriendDeleted(String id)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements FriendListener
  {
    private static final String DESCRIPTOR = "com.lenovo.ms.deviceserver.devicediscovery.FriendListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static FriendListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof FriendListener)))
        return (FriendListener)localInterface;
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
        Friend friend = data.readInt() != 0 ? Friend.CREATOR.createFromParcel(data) : null;
        onFriendAdded(friend);
        reply.writeNoException();
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        Friend friend = data.readInt() != 0 ? Friend.CREATOR.createFromParcel(data) : null;
        onFriendRemoved(friend);
        reply.writeNoException();
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        Friend friend = data.readInt() != 0 ? Friend.CREATOR.createFromParcel(data) : null;
        onFriendUpdated(friend);
        reply.writeNoException();
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        String id = data.readString();
        onFriendDeleted(id);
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
      implements FriendListener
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

      public void onFriendAdded(Friend friend)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (friend != null) { data.writeInt(1); friend.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onFriendRemoved(Friend friend)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (friend != null) { data.writeInt(1); friend.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onFriendUpdated(Friend friend)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (friend != null) { data.writeInt(1); friend.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onFriendDeleted(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(id);
          this.mRemote.transact(5, data, reply, 0);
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
