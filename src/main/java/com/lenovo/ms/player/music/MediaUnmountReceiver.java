/*
 * Tracks external storage state through the static mediaUnmounted flag. An eject sets the flag,
 * drops the cached playlist cursor, saves state, and closes files under the ejected path. A
 * removal or unmount only sets the flag. A mount is acted on only after an unmount was seen: it
 * clears the flag, counts the mount, refreshes the card id, reloads the queue, and sends
 * queue-changed and metadata-changed notifications.
 */
package com.lenovo.ms.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MediaUnmountReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    MediaUnmountReceiver(MediaPlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.MEDIA_EJECT")) {
            Log.d("MediaPlaybackService",
                    (new StringBuilder())
                            .append(
                                    "mUnmountReceiver->onReceive()=============action=")
                            .append(action).toString());
            // Set before saveState so that code run from it can see the media is going away.
            MediaPlaybackService.mediaUnmounted = true;
            MusicUtils.playlistCursor = null;
            service.saveState(true);
            // The intent's data URI carries the mount path, which is passed on so files under it
            // are closed.
            service.closeExternalStorageFiles(intent.getData().getPath());
        } else if (action.equals("android.intent.action.MEDIA_REMOVED")
                || action
                        .equals("android.intent.action.MEDIA_UNMOUNTED")) {
            Log.d("MediaPlaybackService",
                    (new StringBuilder())
                            .append(
                                    "mUnmountReceiver->onReceive()=============action=")
                            .append(action).toString());
            MediaPlaybackService.mediaUnmounted = true;
        } else if (action.equals("android.intent.action.MEDIA_MOUNTED")
                && MediaPlaybackService.mediaUnmounted) {
            MediaPlaybackService.mediaUnmounted = false;
            service.mediaMountedCount++;
            service.cardId = MusicUtils.getCardId(service);
            service.reloadQueue();
            service.notifyChange("com.lenovo.leos.lephone.music.queuechanged");
            service.notifyChange("com.lenovo.leos.lephone.music.metachanged");
        }
    }

}
