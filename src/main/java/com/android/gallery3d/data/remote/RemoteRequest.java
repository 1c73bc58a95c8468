package com.android.gallery3d.data.remote;

import android.content.Context;
import android.util.Log;

import com.android.gallery3d.data.BrowseCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET request to a device's web server, answered on the calling thread.
 */
public class RemoteRequest {
    private static final String TAG = "RemoteRequest";

    public static void send(Context context, String url, Map<String, String> params, BrowseCallback callback) {
        HttpURLConnection connection = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            char separator = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null)
                    continue;
                sb.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                separator = '&';
            }
            connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "status " + status + " for " + url);
                callback.onFailure();
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            callback.onSuccess(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url, e);
            callback.onFailure();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
