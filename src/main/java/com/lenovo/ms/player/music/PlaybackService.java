package com.lenovo.ms.player.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract of MediaPlaybackService as NowPlayingActivity uses it. The service runs in this
 * app's process, so asInterface hands back the local object.
 */
public interface PlaybackService extends IInterface {

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    long seek(long position) throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    boolean isFirstTrack() throws RemoteException;

    boolean isLastTrack() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    void openFile(String path, boolean oneShot) throws RemoteException;

    public static abstract class PlaybackServiceStub extends Binder implements PlaybackService {
        private static final String DESCRIPTOR = "com.lenovo.ms.player.music.PlaybackService";

        public PlaybackServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or one that is not local.
         */
        public static PlaybackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof PlaybackService) ? (PlaybackService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
