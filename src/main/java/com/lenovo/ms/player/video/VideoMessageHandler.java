/*
 * Runs on the handler's thread and passes title updates from messages to the video controller.
 */
package com.lenovo.ms.player.video;

import android.os.Handler;
import android.os.Message;

class VideoMessageHandler extends Handler {
    final PlayToVideoController controller;
    
    VideoMessageHandler(final PlayToVideoController videoController) {
        controller = videoController;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // carries the media title
            case 3:
                // The cast requires obj to be a String; any other message code falls to the
                // default branch and is ignored.
                String mTitle = (String)msg.obj;
                controller.applyMediaTitle(mTitle);
                break;
            default:
                break;
        }
    }
}
