package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

/**
 * The "/music_local/audio/..." tree: albums, artists, an artist's albums and their tracks, and all
 * tracks ("/music_local/audio/all").
 */
class LocalMusicSource extends RootSet {
    private final GalleryServices app;

    LocalMusicSource(GalleryServices app) {
        super("music_local");
        this.app = app;
    }

    @Override
    public MediaObject getSubMediaObject(MediaPath path) {
        String[] segments = path.split();
        if (segments.length >= 3 && "audio".equals(segments[1])) {
            if ("albums".equals(segments[2])) {
                if (segments.length == 3)
                    return new LocalAlbumSet(path, app);
                if (segments.length == 4)
                    return new LocalAlbum(path, app, Integer.parseInt(segments[3]), -1);
            } else if ("all".equals(segments[2])) {
                // Every track: an album set with neither an album nor an artist filter.
                if (segments.length == 3)
                    return new LocalAlbum(path, app, -1, -1);
            } else if ("artists".equals(segments[2])) {
                if (segments.length == 3)
                    return new LocalArtistSet2(path, app);
                if (segments.length == 4)
                    return new LocalArtistAlbumSet(path, app, Integer.parseInt(segments[3]));
            }
        }
        throw new RuntimeException("bad path: " + path);
    }
}
