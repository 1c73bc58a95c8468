/*
 * Defines a Binder callback with two calls: a paste event that carries two strings and two longs,
 * and a progress report that carries two strings and an optional ProgressEntity. Stub is the
 * receiving side. It registers the descriptor, and its onTransact unpacks each incoming Parcel and
 * calls the matching abstract method. Proxy is the sending side. It packs the same arguments into
 * a Parcel in the same order and sends them under the same transaction code. asInterface chooses
 * between the two, so a caller holding only an IBinder gets either the in-process object or a
 * Proxy.
 */
package com.lenovo.ms.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IContentClipboardPasteListener extends IInterface
{
  public abstract void onPaste(String firstText, String secondText, long firstValue, long secondValue)
    throws RemoteException;

  public abstract void onProgress(String firstText, String secondText, ProgressEntity progress)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IContentClipboardPasteListener
  {
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface in asInterface return this object
      // directly when the caller and the stub share a process.
      attachInterface(this, "com.lenovo.ms.base.IContentClipboardPasteListener");
    }

    public static IContentClipboardPasteListener asInterface(IBinder binder)
    {
      IContentClipboardPasteListener listener;
      // A null binder yields a null listener rather than a Proxy wrapping nothing.
      if (binder == null)
        listener = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.lenovo.ms.base.IContentClipboardPasteListener");
        // In-process, the local object is used with no marshalling; otherwise every call goes
        // through Proxy and a Binder transaction.
        if ((localInterface != null) && ((localInterface instanceof IContentClipboardPasteListener)))
          listener = (IContentClipboardPasteListener)localInterface;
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
        // Rejects a Parcel whose interface token differs, so a call meant for another interface is
        // not misread as a paste.
        data.enforceInterface("com.lenovo.ms.base.IContentClipboardPasteListener");
        // Reads must follow the Proxy write order exactly: the two strings first, then the two
        // longs.
        String firstText = data.readString();
        String secondText = data.readString();
        long firstValue = data.readLong();
        long secondValue = data.readLong();
        onPaste(firstText, secondText, firstValue, secondValue);
        // Marks success, so the caller's readException returns without throwing.
        reply.writeNoException();
        handled = true;
        break;
      }
      case 2:
      {
        data.enforceInterface("com.lenovo.ms.base.IContentClipboardPasteListener");
        String firstText = data.readString();
        String secondText = data.readString();
        ProgressEntity progress;
        // A leading int of 0 stands for a null ProgressEntity; any other value means the entity's
        // fields follow in the Parcel.
        if (data.readInt() != 0)
          progress = ProgressEntity.CREATOR.createFromParcel(data);
        else
          progress = null;
        onProgress(firstText, secondText, progress);
        reply.writeNoException();
        handled = true;
        break;
      }
      case INTERFACE_TRANSACTION:
        // interface transaction: report the descriptor
        reply.writeString("com.lenovo.ms.base.IContentClipboardPasteListener");
        handled = true;
        break;
      default:
        // Codes other than 1, 2 and the descriptor query go to Binder, which handles its own
        // system transactions or returns false.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy
      implements IContentClipboardPasteListener
    {
      /**
       * The remote Binder that every call is sent through; asBinder hands it back so the proxy can
       * be re-wrapped or compared.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void onPaste(String firstText, String secondText, long firstValue, long secondValue)
        throws RemoteException
      {
        // Both Parcels come from the shared pool and are recycled in finally, even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.ms.base.IContentClipboardPasteListener");
          data.writeString(firstText);
          data.writeString(secondText);
          data.writeLong(firstValue);
          data.writeLong(secondValue);
          // Flags 0 makes this a two-way call, so the caller blocks until the stub has run onPaste
          // and written its reply.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows here any exception the stub side wrote into the reply.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProgress(String firstText, String secondText, ProgressEntity progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.ms.base.IContentClipboardPasteListener");
          data.writeString(firstText);
          data.writeString(secondText);
          // Writes the null marker that the stub reads at its matching step: 1 followed by the
          // entity, or 0 alone.
          if (progress != null)
          {
            data.writeInt(1);
            progress.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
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
