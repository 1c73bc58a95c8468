package com.android.gallery3d.data;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.service.mediastore.MediaStoreUris;

/**
 * The photo trees. "local": /local/image (the albums of this device's media store),
 * /local/image/<bucketId>, /local/image/item/<id>. "remote": /remote/image/<deviceId> (the albums
 * the sync engine fetched from that device), /remote/image/<deviceId>/<bucketId>,
 * /remote/image/item/<id> (a photo of the device shown).
 */
class ImageSource extends RootSet {
    private final GalleryServices app;
    private final boolean remote;

    ImageSource(GalleryServices app, String prefix) {
        super(prefix);
        this.app = app;
        remote = "remote".equals(prefix);
    }

    @Override
    public MediaObject getSubMediaObject(MediaPath path) {
        String[] segments = path.split();
        // the album set: "/local/image" or "/remote/image/<deviceId>"
        int setLength = remote ? 3 : 2;
        if (segments.length >= setLength && "image".equals(segments[1])) {
            if (segments.length == 4 && "item".equals(segments[2])) {
                int id = Integer.parseInt(segments[3]);
                return remote ? new RemoteImage(path, app, id) : new LocalImage(path, app, id);
            }
            if (segments.length == setLength)
                return new AlbumSet(path, app, imagesUri(segments), remote);
            if (segments.length == setLength + 1)
                return new ImageAlbum(path, app, imagesUri(segments),
                        Long.parseLong(segments[setLength]), remote);
        }
        // the videos: "/local/video/<bucketId>" or "/remote/video/<deviceId>/<bucketId>", 0 = all
        if (segments.length == setLength + 1 && "video".equals(segments[1]))
            return new VideoAlbum(path, app, remote
                    ? MediaStoreUris.buildUri(segments[2], "video", "media")
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    Long.parseLong(segments[setLength]), remote);
        throw new RuntimeException("bad path: " + path);
    }

    private Uri imagesUri(String[] segments) {
        return remote ? MediaStoreUris.buildUri(segments[2], "images", "media")
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
