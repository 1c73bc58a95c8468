package com.lenovo.ms.player.photo;

/**
 * Tells the listener that the pass of its generation is done.
 */
class LoadFinishedRunnable implements Runnable {
    private final ThumbnailLoader.LoaderTask task;
    private final int generation;

    LoadFinishedRunnable(ThumbnailLoader.LoaderTask task, int generation) {
        this.task = task;
        this.generation = generation;
    }

    @Override
    public void run() {
        ThumbnailLoader loader = task.loader();
        if (generation == loader.generation) {
            loader.callback.onLoadStart();
        }
    }
}
