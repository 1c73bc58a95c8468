package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.lenovo.ms.base.Service;

/**
 * Binder callback for device cache events; getId identifies the listener across binder proxies.
 */
public abstract interface DeviceListener extends IInterface
{
  public abstract String getId()
    throws RemoteException;

  public abstract void onDeviceAdded(Device device)
    throws RemoteException;

  public abstract void onDeviceRemoved(Device device)
    throws RemoteException;

  public abstract void onDeviceUpdated(Device device)
    throws RemoteException;

  public abstract void onDeviceOffline(Device device)
    throws RemoteException;

  public abstract void onServiceAdded(String deviceId, Service service)
    throws RemoteException;

  public abstract void onServiceRemoved(String deviceId, Service service)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements DeviceListener
  {
    private static final String DESCRIPTOR = "com.lenovo.ms.deviceserver.devicediscovery.DeviceListener";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static DeviceListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof DeviceListener)))
        return (DeviceListener)localInterface;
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
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        onDeviceAdded(device);
        reply.writeNoException();
        return true;
      }
      case 3:
      {
        data.enforceInterface(DESCRIPTOR);
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        onDeviceRemoved(device);
        reply.writeNoException();
        return true;
      }
      case 4:
      {
        data.enforceInterface(DESCRIPTOR);
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        onDeviceUpdated(device);
        reply.writeNoException();
        return true;
      }
      case 5:
      {
        data.enforceInterface(DESCRIPTOR);
        Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        onDeviceOffline(device);
        reply.writeNoException();
        return true;
      }
      case 6:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        onServiceAdded(deviceId, service);
        reply.writeNoException();
        return true;
      }
      case 7:
      {
        data.enforceInterface(DESCRIPTOR);
        String deviceId = data.readString();
        Service service = data.readInt() != 0 ? Service.CREATOR.createFromParcel(data) : null;
        onServiceRemoved(deviceId, service);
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
      implements DeviceListener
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

      public void onDeviceAdded(Device device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (device != null) { data.writeInt(1); device.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceRemoved(Device device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (device != null) { data.writeInt(1); device.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceUpdated(Device device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (device != null) { data.writeInt(1); device.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onDeviceOffline(Device device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (device != null) { data.writeInt(1); device.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceAdded(String deviceId, Service service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onServiceRemoved(String deviceId, Service service)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(deviceId);
          if (service != null) { data.writeInt(1); service.writeToParcel(data, 0); } else { data.writeInt(0); }
          this.mRemote.transact(7, data, reply, 0);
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
