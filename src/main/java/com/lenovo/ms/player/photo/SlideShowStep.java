package com.lenovo.ms.player.photo;

/**
 * One step of the slide show: moves on from the shown position.
 */
class SlideShowStep implements Runnable {
    private final SlideShowController controller;
    private final BitmapDisplayable shown;
    private final int position;
    private final boolean repeat;
    private final PositionListener listener;

    SlideShowStep(SlideShowController controller, BitmapDisplayable shown, int position, boolean repeat, PositionListener listener) {
        this.controller = controller;
        this.shown = shown;
        this.position = position;
        this.repeat = repeat;
        this.listener = listener;
    }

    @Override
    public void run() {
        controller.container.advance(position, repeat, listener);
    }
}
