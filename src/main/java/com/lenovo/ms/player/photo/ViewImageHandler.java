package com.lenovo.ms.player.photo;

import android.os.Handler;
import android.os.Message;

/**
 * what 1: show the current image again; what 2: show the image at arg1.
 */
class ViewImageHandler extends Handler {
    private final ViewImage viewImage;

    ViewImageHandler(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!viewImage.paused) {
                    viewImage.resetToImage(viewImage.currentIndex);
                }
                break;
            case 2:
                viewImage.resetToImage(msg.arg1);
                break;
            default:
                break;
        }
    }
}
