package com.lenovo.ms.player.control;

import java.util.ArrayList;

/**
 * The image Uris (local copies and their remote originals) of a remote preview, kept for the
 * photo viewer.
 */
public class PreviewUriStore {
    private static final ArrayList<String> imageUris = new ArrayList<String>();
    private static final ArrayList<String> remoteImageUris = new ArrayList<String>();

    public static synchronized ArrayList<String> getImageUris() {
        return new ArrayList<String>(imageUris);
    }

    public static synchronized ArrayList<String> getRemoteImageUris() {
        return new ArrayList<String>(remoteImageUris);
    }

    public static synchronized void clear() {
        imageUris.clear();
        remoteImageUris.clear();
    }
}
