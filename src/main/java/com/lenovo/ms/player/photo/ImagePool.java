package com.lenovo.ms.player.photo;

/**
 * Reserved pool of thumbnail views of the gallery strip.
 */
class ImagePool {
}
