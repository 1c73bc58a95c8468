/*
 * On message 1, requeries the shared MusicUtils.playlistCursor. It does nothing if the cursor is
 * null or if the message arrives within one second of MusicUtils.lastPlaylistClearTime. Other
 * messages are ignored.
 */
package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PlaylistRequeryHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Ignore changes arriving within a second of the recorded time.
                if ((System.currentTimeMillis() - MusicUtils.lastPlaylistClearTime) < 1000) {
                    return;
                }

                Log.d("MusicUtils",
                        "onChange()============>playlist cursor content observer");
                if (MusicUtils.playlistCursor == null) {
                    break;
                }

                Log
                        .d(
                                "MusicUtils",
                                "onChange()============>playlist cursor content observer, requery()");
                MusicUtils.playlistCursor.requery();
                break;
        }
    }
}
