package com.android.gallery3d.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The name of a media object, such as "/music_local/audio/albums/3". Paths are interned: one
 * string gives one MediaPath, which also remembers the object made for it.
 */
public class MediaPath {
    private static final Object lock = new Object();
    private static final MediaPath root = new MediaPath(null, "ROOT");

    private final MediaPath parent;
    private final String segment;
    private WeakReference<MediaObject> object;
    private HashMap<String, WeakReference<MediaPath>> children;

    private MediaPath(MediaPath parent, String segment) {
        this.parent = parent;
        this.segment = segment;
    }

    public MediaPath getChild(String segment) {
        synchronized (lock) {
            if (children == null) {
                children = new HashMap<String, WeakReference<MediaPath>>();
            } else {
                WeakReference<MediaPath> ref = children.get(segment);
                MediaPath p = ref == null ? null : ref.get();
                if (p != null)
                    return p;
            }
            MediaPath p = new MediaPath(this, segment);
            children.put(segment, new WeakReference<MediaPath>(p));
            return p;
        }
    }

    public MediaPath getChild(long id) {
        return getChild(String.valueOf(id));
    }

    public MediaPath getParent() {
        synchronized (lock) {
            return parent;
        }
    }

    void setObject(MediaObject object) {
        synchronized (lock) {
            this.object = new WeakReference<MediaObject>(object);
        }
    }

    /** Forgets the objects of all paths: a new DataManager starts from none. */
    static void clearObjects() {
        synchronized (lock) {
            root.clearObjectsLocked();
        }
    }

    private void clearObjectsLocked() {
        object = null;
        if (children != null) {
            for (WeakReference<MediaPath> ref : children.values()) {
                MediaPath p = ref.get();
                if (p != null)
                    p.clearObjectsLocked();
            }
        }
    }

    MediaObject getObject() {
        synchronized (lock) {
            return object == null ? null : object.get();
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            for (String segment : split()) {
                sb.append("/").append(segment);
            }
            return sb.toString();
        }
    }

    /** The first segment, which names the root set. */
    public String getPrefix() {
        if (this == root)
            return "";
        MediaPath p = this;
        while (p.parent != root)
            p = p.parent;
        return p.segment;
    }

    public String[] split() {
        synchronized (lock) {
            int n = 0;
            for (MediaPath p = this; p != root; p = p.parent)
                n++;
            String[] segments = new String[n];
            int i = n - 1;
            for (MediaPath p = this; p != root; p = p.parent)
                segments[i--] = p.segment;
            return segments;
        }
    }

    public static MediaPath fromString(String s) {
        synchronized (lock) {
            MediaPath current = root;
            for (String segment : splitPath(s))
                current = current.getChild(segment);
            return current;
        }
    }

    /**
     * Splits "/a/{/b/c,/d}/e" into "a", "{/b/c,/d}" and "e": slashes inside braces do not split.
     */
    public static String[] splitPath(String s) {
        int n = s.length();
        if (n == 0)
            return new String[0];
        if (s.charAt(0) != '/')
            throw new RuntimeException("malformed path: " + s);
        ArrayList<String> segments = new ArrayList<String>();
        int i = 1;
        while (i < n) {
            int brace = 0;
            int j;
            for (j = i; j < n; j++) {
                char c = s.charAt(j);
                if (c == '{')
                    ++brace;
                else if (c == '}')
                    --brace;
                else if (brace == 0 && c == '/')
                    break;
            }
            if (brace != 0)
                throw new RuntimeException("unbalanced brace in path: " + s);
            segments.add(s.substring(i, j));
            i = j + 1;
        }
        return segments.toArray(new String[segments.size()]);
    }

    /** Splits "{a,b,{c,d}}" into "a", "b" and "{c,d}". */
    public static String[] splitSequence(String s) {
        int n = s.length();
        if (s.charAt(0) != '{' || s.charAt(n - 1) != '}')
            throw new RuntimeException("bad sequence: " + s);
        ArrayList<String> segments = new ArrayList<String>();
        int i = 1;
        while (i < n - 1) {
            int brace = 0;
            int j;
            for (j = i; j < n - 1; j++) {
                char c = s.charAt(j);
                if (c == '{')
                    ++brace;
                else if (c == '}')
                    --brace;
                else if (brace == 0 && c == ',')
                    break;
            }
            if (brace != 0)
                throw new RuntimeException("unbalanced brace in path: " + s);
            segments.add(s.substring(i, j));
            i = j + 1;
        }
        return segments.toArray(new String[segments.size()]);
    }
}
