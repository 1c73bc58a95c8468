package com.android.gallery3d.app;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the item of itemPath into this phone's download folder (MagicShare/ on the external
 * storage): a remote photo from its url, a local one from its file. The item is read from its
 * source through DetailsLoader; when the source changed since it was seen last (version), the item
 * is read again. A full storage and a refused request are broadcast as DOWNLOAD_NO_SPACE and
 * DOWNLOAD_NO_AUTHENTICATION (the gallery shows them).
 */
class ItemDataLoader {
    private static final String TAG = "ItemDataLoader";

    /** Where the item comes from: its version and the item of a path. */
    static interface Source {
        public long getVersion();

        public MediaItem getItem(MediaPath path);
    }

    final AtomicBoolean reloadPending = new AtomicBoolean(true);
    final Source source;
    final MediaPath itemPath;
    long version = -1;
    boolean dirty;
    private final Context context;

    ItemDataLoader(Context context, Source source, MediaPath itemPath) {
        this.context = context;
        this.source = source;
        this.itemPath = itemPath;
    }

    /** Runs on the thread pool: the item, then its bytes; the message says how it went. */
    CloudDownloadPage.CloudMessage fetchMessage() {
        MediaItem item = new DetailsLoader(this).call();
        if (item == null && dirty) {
            dirty = false;
            item = new DetailsLoader(this).call();
        }
        if (item == null || item.getFilePath() == null) {
            return new CloudDownloadPage.CloudMessage(false, null);
        }
        String from = item.getFilePath();
        File folder = new File(Environment.getExternalStorageDirectory(), "MagicShare");
        File target = new File(folder, new File(from).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            long size;
            if (from.startsWith("http://") || from.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                        || connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    context.sendBroadcast(new Intent("com.lenovo.ms.intent.action.DOWNLOAD_NO_AUTHENTICATION"));
                    return new CloudDownloadPage.CloudMessage(false, null);
                }
                size = connection.getContentLength();
                in = connection.getInputStream();
            } else {
                size = new File(from).length();
                in = new FileInputStream(from);
            }
            folder.mkdirs();
            StatFs stat = new StatFs(folder.getAbsolutePath());
            if (size > stat.getAvailableBytes()) {
                context.sendBroadcast(new Intent("com.lenovo.ms.intent.action.DOWNLOAD_NO_SPACE"));
                return new CloudDownloadPage.CloudMessage(false, null);
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new CloudDownloadPage.CloudMessage(true, target.getAbsolutePath());
        } catch (IOException e) {
            AppLogger.e(TAG, "download failed " + from + ": " + e);
            target.delete();
            return new CloudDownloadPage.CloudMessage(false, null);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                AppLogger.e(TAG, "close failed: " + e);
            }
        }
    }
}
