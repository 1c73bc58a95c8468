package com.android.gallery3d.service.mediastore;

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
}
