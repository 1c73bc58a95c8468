/*
 * Defines the binder contract of the web server service and the marshalling for both sides of it.
 * A client gets an instance through Stub.asInterface; across processes that is a Proxy, which
 * writes the interface token and arguments into a Parcel and sends them under a fixed transaction
 * code. In the serving process, Stub.onTransact checks the token, reads the arguments back in the
 * same order, calls the implementation's method and writes the no-exception marker. Each Proxy
 * method and its onTransact case must agree on the code and the argument layout, or a call reaches
 * the wrong method or misreads its data.
 */
package com.lenovo.ms.webserver.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.ms.base.IContentClipboardPasteListener;
import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.Service;

public interface IWebServerService extends IInterface
{
	/**
	 * Base class for the service's implementation: subclasses supply the seven interface methods,
	 * and incoming binder calls arrive through onTransact.
	 */
	public static abstract class Stub extends Binder implements
			IWebServerService
	{
		private static class Proxy implements IWebServerService
		{
			/**
			 * Binder of the remote Stub; every call is sent through it, and asBinder hands it
			 * back.
			 */
			private IBinder remote;

			Proxy(IBinder iBinder)
			{
				remote = iBinder;
				return;
			}

			public void addClipboardPasteListener(IContentClipboardPasteListener listener)
					throws RemoteException
			{
				// Parcels come from the system pool and are returned in the finally block even
				// when transact or readException throws. Flags 0 makes this a two-way call, so the
				// caller waits for the reply.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					// A null listener travels as a null binder, which the receiving side turns
					// back into null.
					data.writeStrongBinder(listener == null ? null
							: listener.asBinder());
					remote.transact(6, data, reply, 0);
					// Rethrows on the calling side an exception recorded in the reply; otherwise
					// it only consumes the no-exception marker.
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public void addMessageListener(IMessageListener listener)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					data.writeStrongBinder(listener == null ? null
							: listener.asBinder());
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public IBinder asBinder()
			{
				return remote;
			}

			public void clearService(Service service)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					// A leading 1 marks a Service that follows and 0 marks null; case 2 of
					// onTransact reads this flag before creating a Service from the parcel.
					if (service != null)
					{
						data.writeInt(1);
						service.writeToParcel(data, 0);
					} else
					{
						data.writeInt(0);
					}
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public void removeClipboardPasteListener(IContentClipboardPasteListener listener)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					data.writeStrongBinder(listener == null ? null
							: listener.asBinder());
					remote.transact(7, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public void removeMessageListener(IMessageListener listener)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					data.writeStrongBinder(listener == null ? null
							: listener.asBinder());
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public void cancelPasteTasks(String serverPath)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					// Null is allowed; readString in case 5 gives it back as null.
					data.writeString(serverPath);
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}

			public void setService(Service service)
					throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.lenovo.ms.webserver.service.IWebServerService");
					if (service != null)
					{
						data.writeInt(1);
						service.writeToParcel(data, 0);
					} else
					{
						data.writeInt(0);
					}
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return;
			}
		}

		/**
		 * Returns null for a null binder. When the binder belongs to a Stub in this process,
		 * queryLocalInterface finds the object the Stub constructor attached and calls go to it
		 * directly; otherwise they go through a new Proxy.
		 */
		public static IWebServerService asInterface(IBinder iBinder)
		{
			IWebServerService iwebserverservice;
			if (iBinder == null)
			{
				iwebserverservice = null;
			} else
			{
				android.os.IInterface iinterface = iBinder.queryLocalInterface(
						"com.lenovo.ms.webserver.service.IWebServerService");
				if (iinterface != null
						&& (iinterface instanceof IWebServerService))
					iwebserverservice = (IWebServerService) iinterface;
				else
					iwebserverservice = new Proxy(iBinder);
			}
			return iwebserverservice;
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws RemoteException
		{
			boolean flag;
			// Codes 1 to 7 map in order to setService, clearService, addMessageListener,
			// removeMessageListener, cancelPasteTasks, addClipboardPasteListener and
			// removeClipboardPasteListener; other codes fall through to Binder's own handling.
			switch (code)
			{
			default:
				flag = super.onTransact(code, data, reply, flags);
				break;

			// Answers the framework's descriptor query with the interface name, so callers can
			// check what the binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lenovo.ms.webserver.service.IWebServerService");
				flag = true;
				break;

			case 1:
				// Throws if the parcel's interface token is not this interface's name, so a call
				// meant for another interface is never run.
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				Service service;
				if (data.readInt() != 0)
					service = Service.CREATOR.createFromParcel(data);
				else
					service = null;
				setService(service);
				// Written only after the method returns normally; the Proxy's readException
				// consumes it.
				reply.writeNoException();
				flag = true;
				break;

			case 2:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				Service service1;
				if (data.readInt() != 0)
					service1 = Service.CREATOR.createFromParcel(data);
				else
					service1 = null;
				clearService(service1);
				reply.writeNoException();
				flag = true;
				break;

			case 3:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				IMessageListener imessagelistener = IMessageListener.Stub.asInterface(data.readStrongBinder());
				addMessageListener(imessagelistener);
				reply.writeNoException();
				flag = true;
				break;

			case 4:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				IMessageListener imessagelistener1 = IMessageListener.Stub.asInterface(data.readStrongBinder());
				removeMessageListener(imessagelistener1);
				reply.writeNoException();
				flag = true;
				break;

			case 5:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				String path = data.readString();
				cancelPasteTasks(path);
				reply.writeNoException();
				flag = true;
				break;

			case 6:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				IContentClipboardPasteListener icontentclipboardpastelistener1 = IContentClipboardPasteListener.Stub.asInterface(data.readStrongBinder());
				addClipboardPasteListener(icontentclipboardpastelistener1);
				reply.writeNoException();
				flag = true;
				break;

			case 7:
				data.enforceInterface("com.lenovo.ms.webserver.service.IWebServerService");
				IContentClipboardPasteListener icontentclipboardpastelistener = IContentClipboardPasteListener.Stub.asInterface(data.readStrongBinder());
				removeClipboardPasteListener(icontentclipboardpastelistener);
				reply.writeNoException();
				flag = true;
				break;
			}
			return flag;
		}

		/**
		 * Registers this object under the interface name, so asInterface in the same process
		 * returns it instead of a Proxy.
		 */
		public Stub()
		{
			attachInterface(this, "com.lenovo.ms.webserver.service.IWebServerService");
		}
	}

	/**
	 * Each of these is a synchronous binder call and declares RemoteException for failures of the
	 * transport.
	 */
	void addClipboardPasteListener(IContentClipboardPasteListener icontentclipboardpastelistener)
		throws RemoteException;

	void addMessageListener(IMessageListener imessagelistener)
			throws RemoteException;

	void clearService(Service service)
			throws RemoteException;

	void removeClipboardPasteListener(IContentClipboardPasteListener icontentclipboardpastelistener)
		throws RemoteException;

	void removeMessageListener(IMessageListener imessagelistener)
			throws RemoteException;

	void cancelPasteTasks(String serverPath)
			throws RemoteException;

	void setService(Service service)
			throws RemoteException;
}
