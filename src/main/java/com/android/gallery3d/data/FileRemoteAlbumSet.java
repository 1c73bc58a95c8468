/*
 * Resolves child paths of the file_remote root into remote file sets. A path must begin with
 * /file_remote/files/, and each call builds a new RemoteFileSet bound to the shared services
 * object.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

/**
 * Source for paths under /file_remote/files/.
 */
public class FileRemoteAlbumSet extends RootSet {
    private GalleryServices app;

    public FileRemoteAlbumSet(GalleryServices app) {
        super("file_remote");
        this.app = app;
    }

    @Override
    public MediaObject getSubMediaObject(MediaPath path) {
        // Any other path is rejected with a RuntimeException rather than returning null, so
        // callers never receive an empty object for an unknown path.
        if (!path.toString().startsWith("/file_remote/files/"))
            throw new RuntimeException("bad path: " + path);
        return new RemoteFileSet(app, path);
    }
}
