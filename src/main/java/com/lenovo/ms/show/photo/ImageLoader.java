package com.lenovo.ms.show.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.ms.player.photo.ImageItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the grid's thumbnails on one worker thread; results come back through the handler.
 */
class ImageLoader {
    interface LoadedCallback {
        void run(int index, Bitmap bitmap);
    }

    private final ContentResolver contentResolver;
    private final Handler handler;
    private ExecutorService worker;
    private volatile int generation;

    ImageLoader(ContentResolver cr, Handler handler) {
        this.contentResolver = cr;
        this.handler = handler;
    }

    synchronized void getBitmap(final ImageItem image, final int index, final LoadedCallback callback) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "GalleryPickerThumbs");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        final int loadGeneration = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration != generation) {
                    return;
                }
                final Bitmap bitmap = image.getThumbnail();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation) {
                            callback.run(index, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the pending loads and ends the worker; a later getBitmap starts a new one.
     */
    synchronized void stop() {
        generation++;
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }
}
