/*
 * Defines the binder contract for a media sync service: share path, Wi-Fi-only flag, and adding or
 * removing a sync listener. It comes with a Stub and Proxy written in the AIDL layout. A client
 * calls Stub.asInterface on the service's binder. In the same process it gets the Stub itself;
 * otherwise it gets a Proxy that writes the interface token and arguments into a Parcel and sends
 * them through transact under the matching TRANSACTION_ code. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the concrete method, and writes a
 * no-exception header followed by any result.
 */
package com.lenovo.ms.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaSync extends IInterface {

	void registerListener(ISyncListener listener) throws RemoteException;
	void setSharePath(String path) throws RemoteException;
	void setWifiOnly(boolean wifiOnly) throws RemoteException;
	boolean isWifiOnly() throws RemoteException;
	String getSharePath() throws RemoteException;
	void unregisterListener(ISyncListener listener) throws RemoteException;
	abstract class Stub extends Binder implements IMediaSync{
		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it directly instead of a Proxy.
			attachInterface(this, "com.lenovo.ms.sync.IMediaSync");
		}
		
		/**
		 * A null binder gives null. A binder whose local interface is an IMediaSync gives that
		 * object. Any other binder is wrapped in a new Proxy, so callers always get an IMediaSync.
		 */
		public static IMediaSync asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iinterface = binder.queryLocalInterface("com.lenovo.ms.sync.IMediaSync");
			if (iinterface != null && (iinterface instanceof IMediaSync)) {
				return (IMediaSync) iinterface;
			}
			return new Proxy(binder);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy implements IMediaSync {
			
			/**
			 * The service's binder; every call goes through its transact, and asBinder returns it
			 * so the Proxy can be handed on or compared by binder.
			 */
			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void registerListener(ISyncListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel parcel = Parcel.obtain();
				try {
					// The token must come first because the receiving onTransact calls
					// enforceInterface before reading any argument.
					data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
					IBinder ibinder;
					// A null listener is sent as a null binder, which
					// ISyncListener.Stub.asInterface on the service side turns back into null.
					if (listener != null) {
						ibinder = listener.asBinder();
					} else {
						ibinder = null;
					}
					data.writeStrongBinder(ibinder);
					// Flags 0 make this a blocking two-way call, so the reply parcel is filled
					// when transact returns.
					remote.transact(Stub.TRANSACTION_registerListener, data, parcel, 0);
					// Rethrows here any exception the service wrote into the reply in place of
					// writeNoException.
					parcel.readException();
				} finally {
					// Both parcels come from a pool via obtain and are returned with recycle even
					// when transact or readException throws.
					parcel.recycle();
					data.recycle();
				}
			}

			@Override
			public void setSharePath(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
	                _data.writeString(path);
	                remote.transact(Stub.TRANSACTION_setSharePath, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
			}

			@Override
			public void setWifiOnly(boolean wifiOnly) throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
	                // Booleans travel as an int, 1 for true and 0 for false; onTransact treats any
	                // nonzero value as true.
	                _data.writeInt(((wifiOnly) ? 1 : 0));
	                remote.transact(Stub.TRANSACTION_setWifiOnly, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
			}

			@Override
			public boolean isWifiOnly() throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            boolean _result;
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
	                remote.transact(Stub.TRANSACTION_isWifiOnly, _data, _reply, 0);
	                _reply.readException();
	                _result = ((0 != _reply.readInt()) ? true : false);
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
			}

			@Override
			public String getSharePath() throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            String _result;
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
	                remote.transact(Stub.TRANSACTION_getSharePath, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readString();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
			}

			@Override
			public void unregisterListener(ISyncListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.IMediaSync");
	                // Sends the listener's own binder because the service matches listeners for
	                // removal by binder identity.
	                _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
	                remote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
			}
			
		}

		/**
		 * Each case checks the token, reads arguments in the Proxy's order, calls the subclass
		 * method and replies; returning true marks the code handled, and unknown codes go to
		 * Binder's default.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_registerListener:
				data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
				// A listener from another process comes back as an ISyncListener Proxy, so
				// callbacks to it cross the binder again.
				ISyncListener asInterface = ISyncListener.Stub.asInterface(data
						.readStrongBinder());
				registerListener(asInterface);
				reply.writeNoException();
				return true;
			case TRANSACTION_setSharePath:
	            data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
	            setSharePath(data.readString());
	            reply.writeNoException();				
	            return true;
			case TRANSACTION_setWifiOnly:
	            data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
	            setWifiOnly((0 != data.readInt()));
	            reply.writeNoException();
	            return true;
			case TRANSACTION_isWifiOnly:
	            data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
	            boolean wifiOnly = isWifiOnly();
	            // The header must precede the result because the Proxy calls readException before
	            // readInt.
	            reply.writeNoException();
	            reply.writeInt((wifiOnly ? 1 : 0));
	            return true;
			case TRANSACTION_getSharePath:{
	            data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
	            String path = getSharePath();
	            reply.writeNoException();
	            reply.writeString(path);
	            return true;
			}
			case TRANSACTION_unregisterListener:{
	            data.enforceInterface("com.lenovo.ms.sync.IMediaSync");
	            ISyncListener syncListener = ISyncListener.Stub.asInterface(data.readStrongBinder());
	            unregisterListener(syncListener);
	            reply.writeNoException();
	            return true;
			}
			case INTERFACE_TRANSACTION: {
	            reply.writeString("com.lenovo.ms.sync.IMediaSync");
	            return true;
	        }
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
	
	/**
	 * Each method has its own offset from FIRST_CALL_TRANSACTION, 0 for isWifiOnly up to 5 for
	 * unregisterListener; a peer built from another copy of this interface must use the same
	 * numbers.
	 */
	public static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 4;
	public static final int TRANSACTION_setSharePath = IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int TRANSACTION_setWifiOnly = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int TRANSACTION_isWifiOnly = IBinder.FIRST_CALL_TRANSACTION;
	public static final int TRANSACTION_getSharePath = IBinder.FIRST_CALL_TRANSACTION + 3;
	public static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 5;
}
