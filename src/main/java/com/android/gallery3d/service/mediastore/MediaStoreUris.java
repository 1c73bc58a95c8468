package com.android.gallery3d.service.mediastore;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Uris of the remote media store (RemoteMediaProvider): one set of tables per remote device,
 * content://com.lenovo.leos.dc.rcp.mediaprovider/&lt;deviceId&gt;/&lt;type&gt;/&lt;table&gt;[/&lt;id&gt;/&lt;sub&gt;],
 * type images, video or audio.
 */
public class MediaStoreUris {

  public static final String AUTHORITY = "com.lenovo.leos.dc.rcp.mediaprovider";

  public static Uri getUri(String deviceId, String type, String table) {
    return buildUri(deviceId, type, table);
  }

  public static Uri buildUri(String deviceId, String type, String table) {
    return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(deviceId)
        .appendPath(type).appendPath(table).build();
  }

  public static Uri buildUri(String deviceId, String type, String table, String id, String sub) {
    return buildUri(deviceId, type, table).buildUpon().appendPath(id).appendPath(sub).build();
  }

  /** The images tables of the store. */
  public static class Images {
    public static class Thumbnails {
      /**
       * The thumbnail file of image origId in the thumbnails table thumbUri, decoded; null when
       * the table has none yet (the kind is not told apart: the store keeps one per image).
       */
      public static Bitmap getThumbnail(ContentResolver resolver, Uri thumbUri, long origId,
          int kind, BitmapFactory.Options options) {
        Cursor c = resolver.query(thumbUri, new String[] {"_data"}, "image_id = ?",
            new String[] {String.valueOf(origId)}, null);
        if (c == null) {
          return null;
        }
        try {
          return c.moveToFirst() && c.getString(0) != null
              ? BitmapFactory.decodeFile(c.getString(0), options) : null;
        } finally {
          c.close();
        }
      }
    }
  }
}
