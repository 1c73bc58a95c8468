/*
 * Handles MediaPlayer errors for a VideoView: both play and target state become -1, the owner's
 * own error listener may consume the error, and otherwise a non-cancelable alert is shown.
 */
package com.lenovo.ms.player.video;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.lenovo.ms.LocalPlayerResProxy;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoView owner;

    VideoErrorListener(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        this.owner.playState = -1;
        this.owner.targetState = -1;
        if (this.owner.onErrorListener != null && this.owner.onErrorListener.onError(this.owner.mediaPlayer, framework_err, impl_err)) {
            return true;
        }
        // Without a window token the view is not attached, so no dialog is shown, yet the error
        // still counts as handled.
        if (this.owner.getWindowToken() == null) {
            return true;
        }
        int messageId;
        // Framework error 200 gets the invalid-progressive-playback text; any other code gets the
        // unknown-error text.
        if (framework_err == 200) {
            messageId = LocalPlayerResProxy.get_video_string_msvideo_VideoView_error_text_invalid_progressive_playback();
        } else {
            messageId = LocalPlayerResProxy.get_video_string_msvideo_VideoView_error_text_unknown();
        }
        new AlertDialog.Builder(this.owner.context).setTitle(LocalPlayerResProxy.get_video_string_msvideo_VideoView_error_title()).setMessage(messageId).setPositiveButton(LocalPlayerResProxy.get_video_string_msvideo_VideoView_error_button(), new VideoDialogListener(this)).setCancelable(false).show();
        return true;
    }
}
