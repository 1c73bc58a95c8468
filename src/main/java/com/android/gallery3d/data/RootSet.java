package com.android.gallery3d.data;

/**
 * The top of a path tree ("/" + prefix): it makes the objects of the paths under it.
 */
public abstract class RootSet extends MediaSet {
    private final String prefix;

    public RootSet(String prefix) {
        super(MediaPath.fromString("/" + prefix), nextVersionNumber());
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /** Makes the object of a path under this root; throws for a path it does not know. */
    public abstract MediaObject getSubMediaObject(MediaPath path);
}
