package com.android.gallery3d.data;

import android.content.Context;
import android.util.Log;

import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a url into memory; null when it fails, answers other than 200 or the job is cancelled.
 */
class Downloader {
    static byte[] download(Context context, DataCache.JobContext jc, URL url) {
        if (url == null)
            return null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (jc.isCancelled())
                    return null;
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.w("Downloader", "download failed: " + url + " " + e);
            return null;
        } finally {
            Utils.closeSilently(in);
            if (connection != null)
                connection.disconnect();
        }
    }
}
