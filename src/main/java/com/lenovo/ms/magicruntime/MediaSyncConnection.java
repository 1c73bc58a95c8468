/*
 * Tracks the media sync binding for its proxy. On connect it stores the interface in syncService
 * and tells the proxy's listener that sync is ready; on disconnect it clears the interface.
 */
package com.lenovo.ms.magicruntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.ms.sync.IMediaSync;

class MediaSyncConnection implements ServiceConnection {
    final MediaSyncProxy proxy;

    MediaSyncConnection(MediaSyncProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        proxy.syncService = IMediaSync.Stub.asInterface(service);
        if (proxy.listener != null) {
            proxy.listener.onSyncReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        proxy.syncService = null;
    }
}
