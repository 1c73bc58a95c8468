package com.lenovo.ms.player.playcontrol;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that MediaPlayControlService calls with the play state, play events with their error
 * codes, and the result of each command.
 */
public interface IPlayStateCallback extends IInterface
{
    void onPlayStateChanged(int state) throws RemoteException;

    void onPlayEvent(int type, int errCode) throws RemoteException;

    void readResult(MediaPlayResult result, int commandType) throws RemoteException;
}
