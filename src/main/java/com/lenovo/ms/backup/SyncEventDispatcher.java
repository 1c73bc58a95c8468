package com.lenovo.ms.backup;

import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncStateListener;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fans out sync events to every registered listener. The set keeps one entry per listener, so
 * registering the same object twice delivers each event once. Delivery order is unspecified.
 */
public class SyncEventDispatcher {
    private static SyncEventDispatcher instance = null;
    private final Set<SyncStateListener> listeners = new CopyOnWriteArraySet<>();

    private SyncEventDispatcher() {
    }

    public static synchronized SyncEventDispatcher getInstance() {
        if (instance == null) {
            instance = new SyncEventDispatcher();
        }
        return instance;
    }

    /**
     * Message codes, as the agents and BackUpCloudService send them: 0 progress, 1 failed, 2 first
     * data of a sync, 3 completed, 4 completed with nothing moved, 5 canceled or stopped and 6
     * started. Any other code is ignored. progressInfo is only passed on for codes 0 and 2.
     */
    public void dispatchEvent(int message, MagicDevice remoteDevice, SyncProgressInfo progressInfo) {
        if (listeners != null) {
            Iterator<SyncStateListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SyncStateListener listener;
                try {
                    // The set is copied on write, so a listener may be added or removed during
                    // dispatch, on any thread, and the remaining listeners still get the event.
                    listener = iterator.next();
                } catch (Exception exception) {
                    // stop dispatching if iteration fails
                    return;
                }
                switch (message) {
                    case 0:
                        listener.onProgress(remoteDevice, progressInfo);
                        break;
                    case 1:
                        listener.onFail(remoteDevice);
                        break;
                    case 2:
                        listener.onProgressUpdate(remoteDevice, progressInfo);
                        break;
                    case 3:
                        listener.onComplete(remoteDevice);
                        break;
                    case 4:
                        listener.onPause(remoteDevice);
                        break;
                    case 5:
                        listener.onCancel(remoteDevice);
                        break;
                    case 6:
                        listener.onStart(remoteDevice);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null listener is ignored, so dispatch never calls a null entry.
     */
    public void addListener(SyncStateListener stateListener) {
        if (stateListener != null)
            listeners.add(stateListener);
    }

    public void removeListener(SyncStateListener stateListener) {
        if (stateListener != null)
            listeners.remove(stateListener);
    }
}
