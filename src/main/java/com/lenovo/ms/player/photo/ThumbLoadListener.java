package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;

/**
 * Told on the main thread when a thumbnail pass ends and for each thumbnail loaded.
 */
interface ThumbLoadListener {
    void onLoadStart();

    void onThumbLoaded(int id, Bitmap bitmap);
}
