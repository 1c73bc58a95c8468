package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;

/**
 * Hands one thumbnail to the listener, unless a newer pass began since it was loaded.
 */
class ThumbLoadedRunnable implements Runnable {
    private final ThumbnailLoader.LoaderTask task;
    private final int generation;
    private final int id;
    private final Bitmap bitmap;

    ThumbLoadedRunnable(ThumbnailLoader.LoaderTask task, int generation, int id, Bitmap bitmap) {
        this.task = task;
        this.generation = generation;
        this.id = id;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ThumbnailLoader loader = task.loader();
        if (generation == loader.generation) {
            loader.callback.onThumbLoaded(id, bitmap);
        } else {
            bitmap.recycle();
        }
    }
}
