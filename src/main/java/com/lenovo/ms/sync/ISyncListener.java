/*
 * Binder contract for the callback a client hands to the media sync service, letting the service
 * report a finished sync or a path change and ask for a status string. It uses the same Stub and
 * Proxy pattern: asInterface yields the local Stub in-process or a Proxy that marshals calls into
 * transact, and the client's Stub unpacks them in onTransact after checking the token. All three
 * calls are two-way, so the calling service thread waits until the listener's method returns.
 */
package com.lenovo.ms.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncListener extends IInterface {

	void onSyncFinished() throws RemoteException;
	void onPathChanged(String dataType) throws RemoteException;
	String getStatus() throws RemoteException;
	
	abstract class Stub extends Binder implements ISyncListener{
		
		public Stub() {
			attachInterface(this, "com.lenovo.ms.sync.ISyncListener");
		}
		
		/**
		 * Null in, null out; a binder from this process yields the local listener itself, and any
		 * other is wrapped in a new Proxy.
		 */
		public static ISyncListener asInterface(IBinder ibinder) {
			IInterface iinterface;
			if (ibinder == null) {
				return null;
			}
			iinterface = ibinder.queryLocalInterface("com.lenovo.ms.sync.ISyncListener");
			
			if(iinterface != null && (iinterface instanceof ISyncListener))
				return (ISyncListener)iinterface;
			return new Proxy(ibinder);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * Used by the service for listeners in other processes; asBinder returns the remote
		 * binder, which is what unregisterListener compares.
		 */
		private static class Proxy implements ISyncListener{
			private IBinder remote;

			public Proxy(IBinder iBinder) {
				remote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onSyncFinished() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(
							"com.lenovo.ms.sync.ISyncListener");
					// Flags 0, so the service thread blocks until the listener's onSyncFinished
					// returns, and any exception it reports is rethrown by readException.
					remote.transact(Stub.TRANSACTION_onSyncFinished, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPathChanged(String dataType) throws RemoteException{
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.ISyncListener");
	                _data.writeString(dataType);
	                remote.transact(Stub.TRANSACTION_onPathChanged, _data, _reply, 0);
	                _reply.readException();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
			}

			@Override
			public String getStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            String _result;
	            try {
	                _data.writeInterfaceToken("com.lenovo.ms.sync.ISyncListener");
	                remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readString();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
			}
			
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.lenovo.ms.sync.ISyncListener");
                return true;
            }
			case TRANSACTION_getStatus:
	            data.enforceInterface("com.lenovo.ms.sync.ISyncListener");
	            // getStatus runs before writeNoException, so if it throws, no success header is
	            // written ahead of a status.
	            String status = getStatus();
	            reply.writeNoException();
	            reply.writeString(status);
	            return true;
			case TRANSACTION_onSyncFinished:
	            data.enforceInterface("com.lenovo.ms.sync.ISyncListener");
	            onSyncFinished();
	            reply.writeNoException();
	            return true;
			case TRANSACTION_onPathChanged:
	            data.enforceInterface("com.lenovo.ms.sync.ISyncListener");
	            onPathChanged(data.readString());
	            reply.writeNoException();
	            return true;
            }
			return super.onTransact(code, data, reply, flags);
		}
	}
	/**
	 * Codes are offsets 0 to 2 from FIRST_CALL_TRANSACTION, shared by Stub and Proxy; the process
	 * on the other side of the binder must number them the same way.
	 */
	final static int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION);//0x00000001
	final static int TRANSACTION_onSyncFinished = (IBinder.FIRST_CALL_TRANSACTION + 1);
	final static int TRANSACTION_onPathChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
