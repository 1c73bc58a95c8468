package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Decodes full images on one worker thread and hands them to the callback on the main thread.
 */
class ImageLoader {
    private final ContentResolver contentResolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile int generation;

    ImageLoader(ContentResolver cr) {
        contentResolver = cr;
    }

    /**
     * A result is dropped when cancel() or the session's reset() came after this call.
     */
    void loadImage(final int index, final ImageLoadCallback callback, final ImageList list, final ImageLoadSession session) {
        if (worker == null) {
            return;
        }
        final int loadGeneration = generation;
        final int sessionGeneration = session.current();
        final ImageItem image = list.getImageAt(index);
        if (image == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration != generation) {
                    return;
                }
                Bitmap bitmap = image.getBitmap(true);
                if (bitmap == null) {
                    return;
                }
                final RotateBitmap result = new RotateBitmap(bitmap, image.getRotation());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation && sessionGeneration == session.current()) {
                            callback.onImageLoaded(index, result);
                        }
                    }
                });
            }
        });
    }

    void cancel() {
        generation++;
    }

    /**
     * Stops the worker; later loads are ignored.
     */
    void clear() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }
}
