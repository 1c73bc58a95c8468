/*
 * Defines a Binder listener that can be asked for a String key and can be handed a MessageEntity.
 * Stub receives the calls: onTransact maps code 1 to getKey and writes the key back into the
 * reply, and maps code 2 to onMessage after rebuilding the optional MessageEntity. Proxy sends the
 * same calls from the other process. asInterface returns the local Stub when one is in-process,
 * and a Proxy otherwise.
 */
package com.lenovo.ms.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMessageListener extends IInterface
{
  public abstract String getKey()
    throws RemoteException;

  public abstract void onMessage(MessageEntity message)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMessageListener
  {
    public Stub()
    {
      // Registering the descriptor is what lets asInterface find this object through
      // queryLocalInterface.
      attachInterface(this, "com.lenovo.ms.base.IMessageListener");
    }

    public static IMessageListener asInterface(IBinder binder)
    {
      IMessageListener listener;
      if (binder == null)
        listener = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.lenovo.ms.base.IMessageListener");
        if ((localInterface != null) && ((localInterface instanceof IMessageListener)))
          listener = (IMessageListener)localInterface;
        else
          listener = new Proxy(binder);
      }
      return listener;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.lenovo.ms.base.IMessageListener");
        // The no-exception header goes before the key, matching Proxy, which calls readException
        // before readString.
        String key = getKey();
        reply.writeNoException();
        reply.writeString(key);
        handled = true;
        break;
      }
      case 2:
      {
        data.enforceInterface("com.lenovo.ms.base.IMessageListener");
        MessageEntity message;
        // A marker of 0 stands for a null message; otherwise MessageEntity reads its six strings
        // from the Parcel.
        if (data.readInt() != 0)
          message = MessageEntity.CREATOR.createFromParcel(data);
        else
          message = null;
        onMessage(message);
        reply.writeNoException();
        handled = true;
        break;
      }
      case INTERFACE_TRANSACTION:
        // interface transaction: report the descriptor
        reply.writeString("com.lenovo.ms.base.IMessageListener");
        handled = true;
        break;
      default:
        // Codes the interface does not define are left to Binder's own handling.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy
      implements IMessageListener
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

      public String getKey()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.ms.base.IMessageListener");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // The key is read before finally recycles the reply Parcel, so the returned String no
          // longer depends on the Parcel.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onMessage(MessageEntity message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.ms.base.IMessageListener");
          // Must mirror the stub's read: marker 1 plus the entity's fields, or marker 0 with
          // nothing after it.
          if (message != null)
          {
            data.writeInt(1);
            message.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 2 selects onMessage on the stub, and flags 0 makes the caller wait for the reply.
          this.mRemote.transact(2, data, reply, 0);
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
