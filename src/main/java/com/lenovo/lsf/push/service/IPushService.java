/*
 * Defines a Binder interface for driving the push service from another component or process, with
 * Stub on the receiving side and Proxy on the calling side. A caller gets an IPushService from
 * asInterface, which hands back the local Stub itself when it lives in the same process and
 * otherwise wraps the IBinder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code and waits for the reply.
 * Stub.onTransact matches the code, checks the token, reads the arguments in the same order and
 * calls the matching method on the concrete service.
 */
package com.lenovo.lsf.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPushService extends IInterface
{
  /**
   * Every method declares RemoteException because a Proxy call crosses a process boundary; only
   * expire and onStartCommand carry arguments, and the others are bare commands.
   */
  public abstract void expire(int value)
    throws RemoteException;

  public abstract void offline()
    throws RemoteException;

  /**
   * action and startId travel as a string followed by an int, and the receiving side reads them
   * back in that order; a null action passes through Parcel as null.
   */
  public abstract void onStartCommand(String action, int startId)
    throws RemoteException;

  public abstract void online()
    throws RemoteException;

  public abstract void poll()
    throws RemoteException;

  public abstract void resetDayPollCount()
    throws RemoteException;

  public abstract void startAll()
    throws RemoteException;

  public abstract void stopAll()
    throws RemoteException;

  public abstract void switchOff()
    throws RemoteException;

  public abstract void switchOn()
    throws RemoteException;

  public abstract void udpAvaliable()
    throws RemoteException;

  public abstract void udpUnAvaliable()
    throws RemoteException;

  /**
   * Concrete service classes extend Stub and implement the twelve interface methods, while Stub
   * supplies only the Binder dispatch.
   */
  public static abstract class Stub extends Binder
    implements IPushService
  {
    /**
     * The descriptor text must be identical in attachInterface, asInterface, every
     * enforceInterface and every writeInterfaceToken call, because a mismatch makes the receiving
     * side reject the call.
     */
    private static final String DESCRIPTOR = "com.lenovo.lsf.push.service.IPushService";
    /**
     * Stub and Proxy both use these codes, so each number must stay unique and the same on both
     * sides; 1 through 12 lie in the range the platform reserves for user calls, which starts at
     * FIRST_CALL_TRANSACTION (1).
     */
    static final int TRANSACTION_expire = 12;
    static final int TRANSACTION_offline = 3;
    static final int TRANSACTION_onStartCommand = 1;
    static final int TRANSACTION_online = 2;
    static final int TRANSACTION_poll = 6;
    static final int TRANSACTION_resetDayPollCount = 7;
    static final int TRANSACTION_startAll = 10;
    static final int TRANSACTION_stopAll = 11;
    static final int TRANSACTION_switchOff = 5;
    static final int TRANSACTION_switchOn = 4;
    static final int TRANSACTION_udpAvaliable = 8;
    static final int TRANSACTION_udpUnAvaliable = 9;

    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it when the caller and the service share a process.
      attachInterface(this, "com.lenovo.lsf.push.service.IPushService");
    }

    public static IPushService asInterface(IBinder binder)
    {
      // A null binder gives back null rather than a Proxy, so callers must check the result before
      // use.
      if (binder == null)
        return null;
      // In the same-process case the Stub itself is returned, and calls become direct method calls
      // with no parceling; any other binder is wrapped in a new Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.lenovo.lsf.push.service.IPushService");
      if ((localInterface != null) && ((localInterface instanceof IPushService)))
        return (IPushService)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * For remote callers this runs on a Binder thread in the service process, so the implementing
     * methods can run concurrently with each other and with the service's own threads.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case TRANSACTION_onStartCommand:
        // enforceInterface throws SecurityException when the caller wrote a different token, so a
        // parcel meant for another interface never reaches the method.
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        // The arguments are read in the order Proxy.onStartCommand wrote them, string then int;
        // swapping the order on either side misreads the data.
        onStartCommand(data.readString(), data.readInt());
        // writeNoException marks a normal return, which Proxy's readException checks before it
        // returns to the caller.
        reply.writeNoException();
        return true;
      case TRANSACTION_online:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        online();
        reply.writeNoException();
        return true;
      case TRANSACTION_offline:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        offline();
        reply.writeNoException();
        return true;
      case TRANSACTION_switchOn:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        switchOn();
        reply.writeNoException();
        return true;
      case TRANSACTION_switchOff:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        switchOff();
        reply.writeNoException();
        return true;
      case TRANSACTION_poll:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        poll();
        reply.writeNoException();
        return true;
      case TRANSACTION_resetDayPollCount:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        resetDayPollCount();
        reply.writeNoException();
        return true;
      case TRANSACTION_udpAvaliable:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        udpAvaliable();
        reply.writeNoException();
        return true;
      case TRANSACTION_udpUnAvaliable:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        udpUnAvaliable();
        reply.writeNoException();
        return true;
      case TRANSACTION_startAll:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        startAll();
        reply.writeNoException();
        return true;
      case TRANSACTION_stopAll:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        stopAll();
        reply.writeNoException();
        return true;
      case TRANSACTION_expire:
        data.enforceInterface("com.lenovo.lsf.push.service.IPushService");
        expire(data.readInt());
        reply.writeNoException();
        return true;
      // This answers the standard descriptor query that a remote getInterfaceDescriptor sends, and
      // the reply holds only the string, with no exception header.
      case INTERFACE_TRANSACTION:
        // interface transaction: report the descriptor
        reply.writeString("com.lenovo.lsf.push.service.IPushService");
        return true;
      default:
        // Unknown codes go to Binder, which handles its own system transactions and returns false
        // for anything else.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Holds the remote binder and turns each interface call into one synchronous transact; it
     * keeps no other state.
     */
    private static class Proxy
      implements IPushService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        // Returns the wrapped binder, not this object, so calling asInterface on the result builds
        // a new Proxy around the same remote.
        return this.mRemote;
      }

      public void expire(int value)
        throws RemoteException
      {
        // Parcels come from the platform pool and go back to it in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          data.writeInt(value);
          // Flags 0 makes this a two-way call, so the calling thread blocks until the service
          // method returns.
          this.mRemote.transact(TRANSACTION_expire, data, reply, 0);
          // readException rethrows an exception that the service side recorded in the reply;
          // without this line, that failure would pass silently.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Not part of IPushService itself, it returns the same descriptor that the Stub registers.
       */
      public String getInterfaceDescriptor()
      {
        return "com.lenovo.lsf.push.service.IPushService";
      }

      public void offline()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          // Like every argument-free method here, only the token is sent, and the reply carries
          // nothing but the exception header.
          this.mRemote.transact(TRANSACTION_offline, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onStartCommand(String action, int startId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          // The string goes first and the int second, matching the reads in Stub.onTransact.
          data.writeString(action);
          data.writeInt(startId);
          this.mRemote.transact(TRANSACTION_onStartCommand, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void online()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_online, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void poll()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_poll, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void resetDayPollCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_resetDayPollCount, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void startAll()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_startAll, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void stopAll()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_stopAll, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void switchOff()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_switchOff, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void switchOn()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_switchOn, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void udpAvaliable()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          this.mRemote.transact(TRANSACTION_udpAvaliable, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void udpUnAvaliable()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.push.service.IPushService");
          // A new method follows this same pattern, and its code has to be added both to the
          // constant list and to the onTransact switch.
          this.mRemote.transact(TRANSACTION_udpUnAvaliable, data, reply, 0);
          reply.readException();
          return;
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
