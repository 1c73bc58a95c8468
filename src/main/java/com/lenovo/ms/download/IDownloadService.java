/*
 * Binder interface with two calls, pause and resume, in the standard AIDL shape. Stub is the
 * service side. asInterface returns the local object when the binder is in the same process and
 * wraps a remote binder in Proxy otherwise. Proxy writes the interface token and sends transaction
 * code 1 for pause or 2 for resume. Stub.onTransact checks the token and dispatches the same
 * codes, so both sides must keep these numbers and the descriptor in step.
 */
package com.lenovo.ms.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService
    extends IInterface
{

    public abstract void pause()
        throws RemoteException;

    public abstract void resume()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IDownloadService
    {

        /**
         * A null binder gives null. queryLocalInterface finds an object only if attachInterface
         * registered it in this process under the same descriptor.
         */
        public static IDownloadService asInterface(IBinder ibinder)
        {
            IDownloadService service;
            if (ibinder == null)
            {
                service = null;
            } else
            {
                IInterface iinterface = ibinder.queryLocalInterface("com.lenovo.ms.download.IDownloadService");
                if (iinterface != null && (iinterface instanceof IDownloadService))
                    service = (IDownloadService)iinterface;
                else
                    service = new Proxy(ibinder);
            }
            return service;
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Unknown codes fall through to Binder's default handling. INTERFACE_TRANSACTION answers
         * with the descriptor string.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            case 1:
                // Throws SecurityException when the parcel's token differs from the descriptor
                // that Proxy writes.
                data.enforceInterface("com.lenovo.ms.download.IDownloadService");
                pause();
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("com.lenovo.ms.download.IDownloadService");
                resume();
                reply.writeNoException();
                return true;

            case INTERFACE_TRANSACTION:
                reply.writeString("com.lenovo.ms.download.IDownloadService");
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        public Stub()
        {
            // Registers this object so that asInterface in the same process returns it directly
            // instead of a Proxy.
            attachInterface(this, "com.lenovo.ms.download.IDownloadService");
        }

        private static class Proxy
            implements IDownloadService
        {

            private IBinder remote;

            Proxy(IBinder ibinder)
            {
                remote = ibinder;
            }

            public void pause()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.lenovo.ms.download.IDownloadService");
                    // Flag 0 makes a blocking call that waits for the reply. readException
                    // rethrows any exception the remote side wrote.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Parcels come from a shared pool, so both are recycled even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return remote;
            }

            public void resume()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.lenovo.ms.download.IDownloadService");
                    remote.transact(2, data, reply, 0);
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
