package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

/**
 * The "/music_remote/audio/..." tree of a remote device's songs: albums/&lt;deviceId&gt; (its
 * albums, each with its songs), artists/&lt;deviceId&gt; (its artists, each with its albums) and
 * all/&lt;deviceId&gt; (every song); deeper segments name a group (RemoteMusicSet.segmentOf).
 */
class RemoteMusicSource extends RootSet {
    private final GalleryServices app;

    RemoteMusicSource(GalleryServices app) {
        super("music_remote");
        this.app = app;
    }

    @Override
    public MediaObject getSubMediaObject(MediaPath path) {
        String[] segments = path.split();
        if (segments.length >= 4 && "audio".equals(segments[1])) {
            String[] groupBy;
            if ("albums".equals(segments[2]))
                groupBy = new String[]{"album_id"};
            else if ("artists".equals(segments[2]))
                groupBy = new String[]{"artist", "album_id"};
            else if ("all".equals(segments[2]))
                groupBy = new String[0];
            else
                throw new RuntimeException("bad path: " + path);
            int depth = segments.length - 4;
            if (depth <= groupBy.length) {
                String selection = null;
                String[] args = new String[depth];
                for (int i = 0; i < depth; i++) {
                    selection = (selection == null ? "" : selection + " AND ")
                            + "CAST(IFNULL(" + groupBy[i] + ",'') AS TEXT) = ?";
                    args[i] = RemoteMusicSet.valueOf(segments[4 + i]);
                }
                String[] rest = new String[groupBy.length - depth];
                System.arraycopy(groupBy, depth, rest, 0, rest.length);
                return new RemoteMusicSet(path, app, segments[3], rest, selection,
                        depth == 0 ? null : args, null);
            }
        }
        throw new RuntimeException("bad path: " + path);
    }
}
