package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The name of a local artist by id, or null when there is none.
 */
class ArtistNameResolver {
    static String resolve(ContentResolver resolver, int artistId) {
        Cursor cursor = LocalAlbum.queryById(resolver, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists.ARTIST}, artistId);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
