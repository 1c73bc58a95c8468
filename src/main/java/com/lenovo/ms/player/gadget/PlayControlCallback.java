/*
 * Turns play-control callbacks into messages on RemotePlayer's handler, so the handling runs on
 * that handler's thread. State changes and results go on only when they match RemotePlayer's
 * deviceId. readResult also stores the matching result that later state changes are checked
 * against. Play events always go through.
 */
package com.lenovo.ms.player.gadget;

import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.ms.player.playcontrol.IPlayStateCallback;
import com.lenovo.ms.player.playcontrol.MediaPlayResult;

class PlayControlCallback implements IPlayStateCallback {
    final RemotePlayer owner;

    PlayControlCallback(RemotePlayer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPlayStateChanged(int state) throws RemoteException {
        // Until readResult has stored a matching result, state changes are dropped.
        if ((owner.playResult != null)
                && (owner.playResult.matchesDeviceId(owner.deviceId))) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = state;

            owner.handler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayEvent(int type, int errCode) throws RemoteException {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = type;
        msg.arg2 = errCode;

        // Clearing queued what-1 messages first leaves only the latest play event pending.
        owner.handler.removeMessages(1);
        owner.handler.sendMessage(msg);
    }

    @Override
    public void readResult(MediaPlayResult result, int errCode)
            throws RemoteException {
        // Results for other devices, or null results, are dropped and keep the stored playResult.
        if (result != null && result.matchesDeviceId(owner.deviceId)) {
            owner.playResult = result;
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = errCode;
            owner.handler.sendMessage(msg);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
