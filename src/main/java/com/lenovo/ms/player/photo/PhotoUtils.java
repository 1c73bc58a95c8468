package com.lenovo.ms.player.photo;

import android.content.Context;

import com.lenovo.ms.player.photo.cache.ThumbnailCache;

/**
 * Helpers of the photo viewer.
 */
class PhotoUtils {
    interface CancelListener {
        void onCancel();
    }

    /**
     * A cancellable job; cancel() tells its listener.
     */
    static class JobContext {
        private CancelListener listener;
        private volatile boolean cancelled;

        synchronized void setCancelListener(CancelListener cancelListener) {
            listener = cancelListener;
        }

        synchronized void cancel() {
            cancelled = true;
            if (listener != null) {
                listener.onCancel();
            }
        }

        boolean isCancelled() {
            return cancelled;
        }
    }

    private static ThumbnailCache thumbnailCache;

    /**
     * One cache of gallery thumbnails for the process.
     */
    static synchronized ThumbnailCache getThumbnailCache(Context context) {
        if (thumbnailCache == null) {
            thumbnailCache = new ThumbnailCache(200);
        }
        return thumbnailCache;
    }

    static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
}
