package com.lenovo.ms.player.playcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of MediaPlayControlService. The service runs in this app's process, so
 * asInterface hands back the local object.
 */
public interface IMediaPlayControlService extends IInterface
{
    MediaPlayResult getPlayResult() throws RemoteException;

    void endSession(boolean stopService) throws RemoteException;

    void endSessionOrNotify(boolean stopService) throws RemoteException;

    void sendCommand(MediaPlayCommand command) throws RemoteException;

    void registerCallback(IPlayStateCallback callback) throws RemoteException;

    void unregisterCallback(IPlayStateCallback callback) throws RemoteException;

    void showNotification() throws RemoteException;

    void setControlObject(MediaPlayControlObject playInfo) throws RemoteException;

    void setSource(String deviceUniqueName) throws RemoteException;

    void updateControlObject(MediaPlayControlObject playInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaPlayControlService
    {
        private static final String DESCRIPTOR = "com.lenovo.ms.player.playcontrol.IMediaPlayControlService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or one that is not local.
         */
        public static IMediaPlayControlService asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IMediaPlayControlService) ? (IMediaPlayControlService) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
