package com.android.gallery3d.data;

import android.content.Context;
import android.util.Log;

import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Files downloaded from urls, kept in dir up to capacity bytes (the oldest go first).
 */
public class DownloadCache {
    private final File dir;
    private final long capacity;
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);
    private long totalBytes;

    public static class Entry {
        public final File cacheFile;

        Entry(File cacheFile) {
            this.cacheFile = cacheFile;
        }
    }

    public DownloadCache(Context context, File dir, long capacity) {
        this.dir = dir;
        this.capacity = capacity;
    }

    /** The downloaded file of url, downloading it first if needed; null on failure or cancel. */
    public Entry fetch(DataCache.JobContext jc, URL url) {
        if (url == null)
            return null;
        String key = url.toString();
        synchronized (entries) {
            Entry entry = entries.get(key);
            if (entry != null && entry.cacheFile.isFile())
                return entry;
        }
        File file = new File(dir, Long.toHexString(Utils.crc64FromString(key)) + ".tmp");
        if (!download(jc, url, file))
            return null;
        Entry entry = new Entry(file);
        synchronized (entries) {
            Entry old = entries.put(key, entry);
            if (old != null)
                totalBytes -= old.cacheFile.length();
            totalBytes += file.length();
            while (totalBytes > capacity && entries.size() > 1) {
                String eldest = entries.keySet().iterator().next();
                Entry dropped = entries.remove(eldest);
                totalBytes -= dropped.cacheFile.length();
                dropped.cacheFile.delete();
            }
        }
        return entry;
    }

    private static boolean download(DataCache.JobContext jc, URL url, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (jc.isCancelled())
                    return false;
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.w("DownloadCache", "download failed: " + url + " " + e);
            return false;
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
            if (connection != null)
                connection.disconnect();
        }
    }
}
