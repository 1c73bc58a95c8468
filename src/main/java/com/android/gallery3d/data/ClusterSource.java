package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

/** The "/cluster" tree: "/cluster/{<set>}/<kind>" and its albums "/cluster/{<set>}/<kind>/<index>". */
class ClusterSource extends RootSet {
    private final GalleryServices app;

    ClusterSource(GalleryServices app) {
        super("cluster");
        this.app = app;
    }

    @Override
    public MediaObject getSubMediaObject(MediaPath path) {
        String[] segments = path.split();
        if (segments.length == 3 && ClusterAlbumSet.newClustering(app, segments[2]) != null) {
            MediaSet base = app.getDataManager().getMediaSets(segments[1])[0];
            return new ClusterAlbumSet(path, app, base, segments[2]);
        }
        if (segments.length == 4) {
            MediaSet set = app.getDataManager().getMediaSet(path.getParent().toString());
            set.getDataVersion();
            MediaObject album = path.getObject();
            if (album != null)
                return album;
        }
        throw new RuntimeException("bad path: " + path);
    }
}
