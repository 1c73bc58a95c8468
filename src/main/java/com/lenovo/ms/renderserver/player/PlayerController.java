/*
 * Turns playback commands into Android Intents for the local player. Each public method first
 * tests the media type against a pattern for image, audio and video types and the names video,
 * music and photo, and returns 106 when it fails. Otherwise it fills an inner Command and
 * broadcasts it; a play not sent by a user instead starts an activity with the whole playlist.
 * Results carry only a code: 0 on success, 100 for bad play arguments. Play, seek and stop also
 * write the shared PlayerState.
 */
package com.lenovo.ms.renderserver.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.renderserver.playlist.PlayListItemValue;
import com.lenovo.ms.renderserver.playlist.PlayListManager;
import com.lenovo.ms.renderserver.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {

    private PlayerState state = null;

    private PlayListManager playlist = null;

    private static volatile PlayerController instance = null;

    private PlayerController() {
        state = PlayerState.getInstance();
        playlist = PlayListManager.getInstance();
    }

    public static PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController();
                }
            }
        }

        return instance;
    }

    public Result mute(final Context context, int mute, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.MUTE");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.setMute(mute);
            command.send(context);
            return new Result(0);
        }

    }

    public Result play(final Context context, int index, String mimeType, List<PlayListItemValue> playList, Boolean isCmdSendByUser) {
        Log.d("RENDER_SEVER", "operatePlay      index = "+index + "     mimeType = "+mimeType+"   playList.size = "+(playList == null ? "null" : String.valueOf(playList.size()))+"  isCmdSendByUser = "+isCmdSendByUser);
        if (index < 0 || TextUtils.isEmpty(mimeType) || playList == null || playList.size() <= 0
                || index >= playList.size()) {
            return new Result(100);
        } else if (!MediaUtils.matches(mimeType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            mimeType = MediaUtils.toMimeType(mimeType);
            if (!MediaUtils.matches(mimeType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
                return new Result(106);
            }
            // isCmdSendByUser must not be null, since comparing the Boolean with false unboxes it.
            if(isCmdSendByUser == false){
                StringBuffer sb = new StringBuffer();
                ArrayList<Uri> items = new ArrayList<Uri>();
                // The intent carries every playlist item as a Uri in EXTRA_STREAM, plus the start
                // index, so the launched player gets the whole list.
                for (int i = 0; i < playList.size(); i++) {
                    items.add(Uri.parse(playList.get(i).getAbsoluteUrl()));
                    String titleName = playList.get(i).getTitle();
                    sb.append(titleName + "|");
                }

                Intent intent = new Intent();
                intent.setAction("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity, such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("index", index);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, items);
                intent.setType(mimeType);
                // Audio and video get a start offset from the item, and an item offset of -1
                // becomes 0.
                if (MediaUtils.matches(mimeType, "audio/*") | MediaUtils.matches(mimeType, "video/*")) {
                    int position = playList.get(index).getMediaStartPlayPosition();
                    if (position == -1) {
                        position = 0;
                    }
                    intent.putExtra("position", position);
                }
                // A failure to start the activity is only logged; the state below is still updated
                // and 0 is returned.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("RENDER_SEVER", e.toString(), e);
                }
            }else{
                Command command = new Command();
                command.setAction("com.lenovo.ms.renderserver.intent.action.command.PLAY");
                command.setMediaType(mimeType);
                command.setMimeType(mimeType);
                command.setIndex(index);
                // A user play always starts at position 0 and carries the chosen item's URL.
                command.setPosition(0);
                String absoluteUrl = null;
                if (index > -1 && index < playList.size()) {
                    absoluteUrl = playList.get(index).getAbsoluteUrl();
                }

                if (absoluteUrl != null) {
                    command.setAbsoluteUrl(Uri.parse(absoluteUrl).toString());
                }
                command.send(context);
            }


            // Runs after either branch, so PlayerState shows the new item without waiting for any
            // reply from the player.
            state.setPlayerState("playing");
            state.setCurrentIndex(index);
            state.setDuration((int) playList.get(index).getDuration());
            state.setPosition(0);
            return new Result(0);
        }
    }

    /**
     * Broadcasts the same QUIT_PLAYING action as quit.
     */
    public Result quitPlaying(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    public Result pause(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.PAUSE");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }
    }

    /**
     * next and previous only broadcast the target index. Unlike play, they leave PlayerState
     * alone; PlaybackHandler stores the index itself.
     */
    public Result next(final Context context, int index, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.NEXT");
            command.setMediaType(mediaType);
            command.setIndex(index);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    public Result quit(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    public Result previous(final Context context, int index, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.PREVIOUS");
            command.setMediaType(mediaType);
            command.setIndex(index);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    /**
     * After the general check, any type containing "image" is refused with 106. Otherwise the
     * position is broadcast and also stored in PlayerState.
     */
    public Result seek(final Context context, int position, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else if (MediaUtils.matches(mediaType, "image/*")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.SEEK");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.setPosition(position);
            command.send(context);
            state.setPosition(position);
            return new Result(0);
        }

    }

    public Result resume(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.RESUME");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    /**
     * Only values from 0 to 100 reach the intent; Command.send leaves the volume extra out for
     * anything else.
     */
    public Result volume(final Context context, int volume, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.VOLUME");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.setVolume(volume);
            command.send(context);
            return new Result(0);
        }

    }

    /**
     * Asks the player for its status by broadcast; no state is read or changed here.
     */
    public Result status(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.STATUS");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            return new Result(0);
        }

    }

    /**
     * After the STOP broadcast, PlayerState is reset to stopped with duration and position 0. The
     * zero duration makes PlaybackHandler.seek drop seeks until the next play.
     */
    public Result stop(final Context context, String mediaType) {
        if (!MediaUtils.matches(mediaType, "(image/*)|(audio/*)|(video/*)|video|music|photo")) {
            return new Result(106);
        } else {
            Command command = new Command();
            command.setAction("com.lenovo.ms.renderserver.intent.action.command.STOP");
            command.setMediaType(mediaType);
            command.setMimeType(mediaType);
            command.send(context);
            state.setPlayerState("stopped");
            state.setDuration(0);
            state.setPosition(0);
            return new Result(0);
        }

    }

    /**
     * Collects the fields of one broadcast, with defaults meaning unset: empty strings, -1 for
     * index, volume and mute, and 0 for size. send adds an extra only for a value that is set.
     * Position defaults to 0, which passes the position > -1 test, so every broadcast carries a
     * position extra.
     */
    private class Command {

        String action = "";

        String absoluteUrl = "";

        String title = "";

        String description = "";

        String mediaType = "";

        String album = "";

        String artist = "";
        
        String author = "";

        String duration = "";
        
        String thumbnailUrl = "";
        
        int index = -1;
        
        ArrayList<Uri> items = new ArrayList<Uri>(0);

        int position = 0;

        String mimeType = "";

        int volume = -1;

        int mute = -1;

        long size = 0;

        public void setIndex(int index) {
            this.index = index;
        }

        public void send(final Context context) {

            Log.d("RENDER_SEVER", "sendBroadcastToLocalPlayer intentAction = " + action);
            Log.d("RENDER_SEVER", "sendBroadcastToLocalPlayer mIndex is " + index);
            Log.d("RENDER_SEVER", "sendBroadcastToLocalPlayer mMimeType is " + mimeType);
            Log.d("RENDER_SEVER", "sendBroadcastToLocalPlayer mPosition is " + position);

            // With no context or no action, nothing is sent, though the values above are still
            // logged.
            if (context == null || TextUtils.isEmpty(action)) {
                return;
            }

            Intent intent = new Intent(action);

            if (!TextUtils.isEmpty(absoluteUrl)) {
                intent.putExtra("absolute_url", absoluteUrl);
            }

            if (!TextUtils.isEmpty(mediaType)) {
                intent.putExtra("mediaType", mediaType);
            }

            if (!TextUtils.isEmpty(absoluteUrl)) {
                intent.putExtra("absolute_url", absoluteUrl);
            }
            
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            
            if (!TextUtils.isEmpty(duration)) {
                intent.putExtra("duration", duration);
            }
            
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                intent.putExtra("thumbnail_url", thumbnailUrl);
            }
            
            if (!TextUtils.isEmpty(album)) {
                intent.putExtra("album", album);
            }
            
            if (!TextUtils.isEmpty(artist)) {
                intent.putExtra("artist", artist);
            }

            if (mute > -1) {
                intent.putExtra("mute", mute);
            }

            // A volume outside 0 to 100, including the default of -1, is left out.
            if (volume >= 0 && volume <= 100) {
                intent.putExtra("volume", volume);
            }
            
            if (index > -1) {
                intent.putExtra("index", index);
            }

            if (position > -1) {
                intent.putExtra("position", position);
            }

            if (size > 0) {
                intent.putExtra("size", size);
            }
            
            
            // setType puts the MIME type in the intent's type field, which Android uses when
            // matching receivers' intent filters.
            if (!TextUtils.isEmpty(mimeType)) {
                intent.setType(mimeType);

            }
            if (items.size() > 0) {
                intent.putParcelableArrayListExtra("items", items);
            }
            // sendBroadcast returns without waiting for any receiver.
            context.sendBroadcast(intent);
        }

        public void setAbsoluteUrl(String absoluteUrl) {
            this.absoluteUrl = absoluteUrl;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

    }
}
