// Stand-in for the maker's update SDK entry point (SUS), which no registry serves. An update check
// posts this app's package and installed version code to the update server named by the preference
// server_address/sus (none set: nobody is asked and nothing is reported); the listener hears
// NO_UPDATE when nothing newer is offered, else the SDK's FileDownloader fetches the offered package
// and, as the app's own upgrade module does, the package installer is opened with the downloaded file
// before the listener hears UPDATE_DOWNLOADED with its path.
package com.lenovo.lps.sus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lps.sus.download.DownloadListener;
import com.lenovo.lps.sus.download.FileDownloader;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SUS {

    private static SUSListener listener;
    private static boolean started;
    private static boolean debugMode;

    public static synchronized void setSUSListener(SUSListener susListener) {
        listener = susListener;
    }

    public static synchronized void setDebugModeFlag(boolean flag) {
        debugMode = flag;
    }

    public static synchronized boolean isVersionUpdateStarted() {
        return started;
    }

    public static void testSUSServer(Context context) {
        AsyncStartVersionUpdate(context);
    }

    public static void AsyncStartVersionUpdate(Context context) {
        final Context app = context.getApplicationContext();
        final String server = app.getSharedPreferences("server_address", Context.MODE_PRIVATE).getString("sus", null);
        if (server == null) {
            Log.i("SUS", "no update server set");
            return;
        }
        synchronized (SUS.class) {
            started = true;
        }
        new Thread("SUS") {
            public void run() {
                try {
                    check(app, server);
                } catch (Exception e) {
                    Log.w("SUS", "update check failed: " + e);
                    done(null, null);
                }
            }
        }.start();
    }

    private static void check(Context context, String server) throws Exception {
        String packageName = context.getPackageName();
        int version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        JSONObject apk = new JSONObject().put("p", packageName).put("v", version);
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(30000);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(new JSONObject().put("apks", new JSONArray().put(apk)).toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String body = IOUtils.toString(in, "UTF-8");
        in.close();
        connection.disconnect();
        JSONArray update = new JSONObject(body).getJSONArray("update");
        if (update.length() == 0) {
            done(EventType.NO_UPDATE, "no update");
            return;
        }
        String url = update.getJSONObject(0).getString("url");
        new FileDownloader(context, null, url, update.getJSONObject(0).getLong("size"), context.getFilesDir(),
                url.substring(url.lastIndexOf('/') + 1), new DownloadListener() {
            public void onCompleted(String filePath) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                done(EventType.UPDATE_DOWNLOADED, filePath);
            }

            public void onStopped(boolean paused) {
                done(null, null);
            }

            public void onProgress(long downloaded, long total) {
            }
        }).start();
    }

    private static void done(EventType event, String description) {
        SUSListener l;
        synchronized (SUS.class) {
            started = false;
            l = listener;
        }
        if (l != null && event != null) {
            l.onUpdateNotification(event, description);
        }
    }

    public static synchronized void finish() {
        listener = null;
        started = false;
    }
}
