/*
 * Handler tied to the Looper of the thread that builds it, so a message sent from any thread turns
 * a ControlButton widget back on only on that Looper's thread.
 */
package com.lenovo.ms.player.gadget;

import android.os.Handler;
import android.os.Message;

class ControlButtonHandler extends Handler {
    final ControlButton button;

    ControlButtonHandler(ControlButton button) {
        this.button = button;
    }

    // Re-enables the control selected by msg.what.
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            button.prevButton.setEnabled(true);
            break;
        case 2:
            button.playToView.setEnabled(true);
            break;
        case 3:
            button.pauseButton.setEnabled(true);
            break;
        case 4:
            button.nextButton.setEnabled(true);
            break;
        case 5:
            button.zoomButton.setEnabled(true);
            break;
        case 6:
            button.volumeIcon.setEnabled(true);
            break;
        // Unknown codes, including 0, leave every control as it is.
        default:
            break;
        }
    }
}
