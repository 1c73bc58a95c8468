package com.lenovo.ms.player.photo;

/**
 * After the slide show stops, the viewer shows its current image again (handler message 1).
 */
class SlideShowStopCallback implements Runnable {
    private final ViewImage viewImage;

    SlideShowStopCallback(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void run() {
        viewImage.handler.sendEmptyMessage(1);
    }
}
