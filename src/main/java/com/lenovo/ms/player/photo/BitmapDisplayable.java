package com.lenovo.ms.player.photo;

/**
 * The bitmap of the image at a list index, ready to be shown.
 */
class BitmapDisplayable {
    final int index;
    final RotateBitmap bitmap;

    BitmapDisplayable(int index, RotateBitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
