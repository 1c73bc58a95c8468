package com.android.gallery3d.data.remote.model;

/**
 * A folder or file of a remote device's file browser. The id is the item's path on the device,
 * which is also the "parent" of a browse request for a folder.
 */
public class RemoteEntry {
    public static enum Kind {
        dir, file
    }

    private final String id;
    private final String parentId;
    private final String title;
    private final String breadcrumb;
    private final Kind kind;
    private int subItems;
    private int subContainers;
    private String modified;
    private long size;
    private String mimeType;

    public RemoteEntry(String id, String parentId, String title, String breadcrumb,
            int subItems, int subContainers, String name, Kind kind) {
        this.id = id;
        this.parentId = parentId;
        this.title = name;
        this.breadcrumb = breadcrumb;
        this.subItems = subItems;
        this.subContainers = subContainers;
        this.kind = kind;
    }

    public RemoteEntry(String id, String parentId, String title, String breadcrumb,
            String modified, long size, String mimeType, Kind kind) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.breadcrumb = breadcrumb;
        this.modified = modified;
        this.size = size;
        this.mimeType = mimeType;
        this.kind = kind;
    }

    /** The root of a pc's file system. */
    public static RemoteEntry pcRoot() {
        return forPath("/");
    }

    /** The root of a phone's or pad's files, its storage card. */
    public static RemoteEntry defaultRoot() {
        return forPath("/mnt/sdcard");
    }

    /** The folder at path, known only by its path. */
    public static RemoteEntry forPath(String path) {
        String name = path;
        int slash = path.lastIndexOf('/', path.length() - 2);
        if (slash >= 0 && path.length() > 1)
            name = path.substring(slash + 1);
        return new RemoteEntry(path, null, name, name, 0, 0, name, Kind.dir);
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getBreadcrumb() {
        return breadcrumb;
    }

    public Kind getKind() {
        return kind;
    }

    /** The first child a browse asks for. */
    public int getStart() {
        return 0;
    }

    /** The number of children (folders and files) the device reported. */
    public int getCount() {
        return subItems + subContainers;
    }

    public String getModified() {
        return modified;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }
}
