package com.lenovo.ms.player.photo;

import android.os.Environment;

import java.io.File;

/**
 * Paths of the local copies of remote images: one file per hashed key, by size class.
 */
class CacheFiles {

    static String getCachedPath(File dir, String key, int size) {
        File base = dir != null ? dir : new File(Environment.getExternalStorageDirectory(), ".cache/photo/" + size);
        return new File(base, key).getPath();
    }

    /**
     * 64-bit FNV-1a hash of the key, in hex.
     */
    static String hashKey(String key) {
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < key.length(); i++) {
            hash ^= key.charAt(i);
            hash *= 0x100000001b3L;
        }
        return Long.toHexString(hash);
    }
}
