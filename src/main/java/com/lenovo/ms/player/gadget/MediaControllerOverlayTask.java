/*
 * Runnable whose only action is calling the overlay's animateOutControls.
 */
package com.lenovo.ms.player.gadget;

class MediaControllerOverlayTask implements Runnable {
    final MediaControllerOverlay overlay;

    MediaControllerOverlayTask(MediaControllerOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.animateOutControls();
    }
}
