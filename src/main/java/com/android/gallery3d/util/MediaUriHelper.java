package com.android.gallery3d.util;

import android.net.Uri;
import android.os.Environment;

/**
 * Points a media store uri of the external volume at the internal one while no external storage
 * is mounted.
 */
public class MediaUriHelper {
    public static Uri resolve(Uri uri) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return uri;
        return Uri.parse(uri.toString().replace("/external/", "/internal/"));
    }
}
