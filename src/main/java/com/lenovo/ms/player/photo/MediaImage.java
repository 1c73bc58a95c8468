package com.lenovo.ms.player.photo;

import android.net.Uri;

/**
 * An image addressed by its media Uri.
 */
public abstract class MediaImage implements ImageItem {
    final Uri mediaUri;

    MediaImage(Uri uri) {
        mediaUri = uri;
    }

    @Override
    public Uri getUri() {
        return mediaUri;
    }
}
