/*
 * Dispatches broadcast commands to the service. A request is matched either by the "command"
 * string extra or by the intent action, and the branches are tested in order, so the first match
 * wins. Play, pause, stop, seek, volume, mute, status, clear and quit requests end in calls on the
 * service or its player. The broken-file action is passed to the player as an error report, and
 * the async-open-complete action starts playback once a player exists. Each pause path also clears
 * pausedByTransientLossOfFocus, so a later focus gain in AudioFocusListener does not resume
 * playback the user paused.
 */
package com.lenovo.ms.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CommandReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    CommandReceiver(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // cmd may be null; every test against it is written as literal.equals(cmd), so a missing
        // extra simply matches nothing.
        String cmd = intent.getStringExtra("command");
        MusicUtils.debugLog((new StringBuilder())
                .append("mIntentReceiver.onReceive ").append(action).append(" / ").append(cmd).toString());
        Log.d("MediaPlaybackService",
                (new StringBuilder()).append("mIntentReceiver action is ")
                        .append(action).toString());
        if (("next".equals(cmd))
                || ("com.lenovo.ms.renderserver.intent.action.command.NEXT"
                        .equals(action))) {
            service.next(true);
        } else if (("previous".equals(cmd))
                || ("com.lenovo.ms.renderserver.intent.action.command.PREVIOUS"
                        .equals(action))) {
            service.prev();
        } else if (("togglepause".equals(cmd))
                || ("com.lenovo.leos.lephone.music.musicservicecommand.togglepause"
                        .equals(action))) {
            if (service.isPlaying()) {
                service.pause();
                // Cleared after pausing so the next audio focus gain does not resume this pause.
                service.pausedByTransientLossOfFocus = false;
            } else {
                service.play();
            }
        } else if (("pause".equals(cmd))
                || ("com.lenovo.ms.renderserver.intent.action.command.PAUSE"
                        .equals(action))) {
            service.pause();
            service.pausedByTransientLossOfFocus = false;
        } else if ("com.lenovo.ms.renderserver.intent.action.command.PLAY".equals(action)
                || "com.lenovo.ms.renderserver.intent.action.command.RESUME".equals(action)) 
        {
            if ("com.lenovo.ms.renderserver.intent.action.command.PLAY".equals(action)) {
                // PLAY reopens the current URI before playing; RESUME skips this and plays
                // whatever is already open.
                service.open(service.getCurrentUri().toString(), false);
            }
            service.play();
        } else if (("com.lenovo.ms.renderserver.intent.action.command.STOP"
                .equals(action))) {
            service.stop(false);
            // With this flag false, MediaPlayerHandler message 3 reports a stop to the playback
            // listener instead of advancing with next(true).
            service.isSupposedToBePlaying = false;
        } else if (("com.lenovo.ms.renderserver.intent.action.command.SEEK"
                .equals(action))) {
            int position = intent.getIntExtra("position", 0);
            // The position extra is multiplied by 1000 before seeking, so 90 becomes 90000; a
            // missing extra seeks to 0.
            service.seek((long) (position * 1000));
        } else if (("com.lenovo.ms.renderserver.intent.action.command.VOLUME"
                .equals(action))) {
            int volume = intent.getIntExtra("volume", 0);
            // The integer extra is passed as a float without scaling, so 1 becomes 1.0f; a missing
            // extra gives 0.
            service.setVolume((float) volume);
        } else if (("com.lenovo.ms.renderserver.intent.action.command.MUTE"
                .equals(action))) {
            int mute = intent.getIntExtra("mute", 0);
            // Only the value 1 mutes; any other value, including a missing extra (0), unmutes.
            if (mute == 1) {
                service.setMute(true);
            } else {
                service.setMute(false);
            }
        } else if (("stop".equals(cmd))) {
            service.pause();
            service.pausedByTransientLossOfFocus = false;
            // The "stop" command pauses and rewinds to position 0 rather than calling stop(), and
            // it also clears the transient-focus flag.
            service.seek(0);
        } else if ("com.lenovo.leos.lephone.music.filebroken"
                .equals(action)) {
            // The report is sent only when a player exists; otherwise the broadcast is ignored.
            if (service.player != null) {
                Log.d("MusicPlayBackService", "receiver ERROR FILE BROKEN");
                service.player
                        .reportError("com.lenovo.leos.lephone.music.filebroken");
            }
        } else if ("com.lenovo.ms.renderserver.intent.action.command.STATUS"
                .equals(action)) {
            service.reportStatus();
        } else if ("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING"
                .equals(action)) {
            service.stop(false);
            // Stops playback first, then stops the service for the start id it recorded.
            service.stopSelf(service.serviceStartId);
        } else if ("com.lenovo.ms.renderserver.intent.action.command.INSERT"
                .equals(action)) {
            // Insert is accepted but not handled.
        } else if ("com.lenovo.ms.renderserver.intent.action.command.CLEAR"
                .equals(action)) {
            if (service.player != null) {
                // Passes the range 0 to Integer.MAX_VALUE to removeTracks.
                service.player.removeTracks(0,Integer.MAX_VALUE);
            }
        } else if (action
                .equals("com.lenovo.leos.lephone.music.asyncopencomplete")) {
            if (service.player != null) {
                Log.d("aaaa", (new StringBuilder())
                        .append("receiver ASYNC_OPEN_COMPLETE____").append(
                                service.player.getPath()).toString());
                service.player.getPath();
                Log
                        .d(
                                "aaaa",
                                (new StringBuilder())
                                        .append(
                                                "receiver ASYNC_OPEN_COMPLETE_____in service_else()________________________-- ")
                                        .toString());
                // Playback starts here when the async open completes; PreparedListener sends this
                // action once the player is prepared.
                service.play();
            }
        }
    }
}
