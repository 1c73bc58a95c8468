package com.lenovo.ms.player.music;

import android.net.Uri;

/**
 * Makes a song title from a track or thumbnail address: its last path segment without the
 * extension, or the address itself when it has none.
 */
class TitleResolver {
    private final String uri;

    TitleResolver(String uri) {
        this.uri = uri;
    }

    String resolve() {
        String name = Uri.parse(uri).getLastPathSegment();
        if (name == null || name.length() == 0) {
            return uri;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
