package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryServices;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "/cluster/{<set>}/<kind>" (app/ClusterPathUtils builds these): the items of a set split into
 * albums, by time ("time", "location": LocationClusterSet) or by type ("tag": GroupedMediaSet).
 * The albums are "/cluster/{<set>}/<kind>/<index>"; they are made again whenever the set changes.
 */
public class ClusterAlbumSet extends MediaSet {
    private final GalleryServices app;
    private final MediaSet base;
    private final String kind;
    private long baseVersion = -1;
    private ArrayList<ClusterAlbum> albums = new ArrayList<ClusterAlbum>();

    ClusterAlbumSet(MediaPath path, GalleryServices app, MediaSet base, String kind) {
        super(path, nextVersionNumber());
        this.app = app;
        this.base = base;
        this.kind = kind;
    }

    /** The clustering of a kind, or null for a kind that has none. */
    static Clustering newClustering(GalleryServices app, String kind) {
        if ("time".equals(kind) || "location".equals(kind))
            return new LocationClusterSet(app.getAppContext());
        if ("tag".equals(kind))
            return new GroupedMediaSet(app.getAppContext());
        return null;
    }

    @Override
    public String getName() {
        return base.getName();
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return albums.size();
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        return albums.get(index);
    }

    @Override
    public long reload() {
        base.reload();
        return getDataVersion();
    }

    /** Clusters the set again when its version moved. */
    @Override
    public synchronized long getDataVersion() {
        long version = base.getDataVersion();
        if (version != baseVersion) {
            baseVersion = version;
            dataVersion = nextVersionNumber();
            albums = cluster();
        }
        return dataVersion;
    }

    private ArrayList<ClusterAlbum> cluster() {
        final HashMap<MediaPath, MediaItem> items = new HashMap<MediaPath, MediaItem>();
        base.enumerateItems(new ItemVisitor() {
            @Override
            public void collect(int index, MediaItem item) {
                items.put(item.getPath(), item);
            }
        });
        Clustering clustering = newClustering(app, kind);
        clustering.load(base);
        ArrayList<ClusterAlbum> result = new ArrayList<ClusterAlbum>();
        for (int i = 0, n = clustering.getClusterCount(); i < n; i++) {
            ArrayList<MediaItem> members = new ArrayList<MediaItem>();
            for (MediaPath p : clustering.getClusterItems(i)) {
                MediaItem item = items.get(p);
                if (item != null)
                    members.add(item);
            }
            result.add(new ClusterAlbum(path.getChild(i), clustering.getLabel(i), members));
        }
        return result;
    }

    /** One cluster: its items in cluster order, named by the cluster's label. */
    static class ClusterAlbum extends MediaSet {
        private final String label;
        private final ArrayList<MediaItem> items;

        ClusterAlbum(MediaPath path, String label, ArrayList<MediaItem> items) {
            super(path, nextVersionNumber());
            this.label = label;
            this.items = items;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public int getMediaItemCount() {
            return items.size();
        }

        @Override
        public ArrayList<MediaItem> getMediaItems(int start, int count) {
            int end = Math.min(items.size(), start + count);
            return new ArrayList<MediaItem>(items.subList(Math.min(start, end), end));
        }
    }
}
