package com.android.gallery3d.data;

import android.net.Uri;

/**
 * Something the DataManager knows by a path. dataVersion changes whenever the content does.
 */
public abstract class MediaObject {
    private static long versionSerial = 0;

    protected final MediaPath path;
    protected long dataVersion;

    public MediaObject(MediaPath path, long version) {
        path.setObject(this);
        this.path = path;
        this.dataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        return ++versionSerial;
    }

    public MediaPath getPath() {
        return path;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    public String getName() {
        return null;
    }

    /** 0 when unknown; audio tracks answer 8. */
    public int getMediaType() {
        return 0;
    }

    public int getSupportedOperations() {
        return 0;
    }

    public Uri getContentUri() {
        return null;
    }

    public MediaDetails getDetails() {
        MediaDetails details = new MediaDetails();
        String name = getName();
        if (name != null)
            details.addDetail(1, name);
        return details;
    }
}
