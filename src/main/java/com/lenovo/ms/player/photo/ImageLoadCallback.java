package com.lenovo.ms.player.photo;

/**
 * Receives a decoded image on the main thread: caches it and shows it if it is the current one.
 */
class ImageLoadCallback {
    final ViewImage viewImage;

    ImageLoadCallback(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    void onImageLoaded(int index, RotateBitmap bitmap) {
        if (bitmap == null || viewImage.paused) {
            return;
        }
        viewImage.imageCache.put(index, bitmap.getBitmap());
        if (index == viewImage.currentIndex) {
            viewImage.showBitmap(bitmap);
        }
    }
}
