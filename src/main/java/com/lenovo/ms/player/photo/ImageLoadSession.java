package com.lenovo.ms.player.photo;

/**
 * Tags the loads of one showing; reset() makes the results of earlier loads stale.
 */
class ImageLoadSession {
    private volatile int generation;

    int current() {
        return generation;
    }

    void reset() {
        generation++;
    }
}
