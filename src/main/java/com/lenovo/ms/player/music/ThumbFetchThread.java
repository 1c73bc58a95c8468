package com.lenovo.ms.player.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the track's thumbnail (http, content or file address) off the main thread and hands it to
 * the screen as its cover, scaled to the cover size.
 */
class ThumbFetchThread extends Thread {
    final NowPlayingActivity activity;
    private final String uri;

    ThumbFetchThread(NowPlayingActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            InputStream in = uri.startsWith("http")
                    ? new URL(uri).openStream()
                    : activity.getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                int side = activity.coverImage.getLayoutParams().width;
                bitmap = activity.scaleBitmap(bitmap, side, side);
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(4, bitmap));
            }
        } catch (Exception e) {
            Log.e("NowPlayingActivity", "no thumbnail at " + uri + ": " + e);
        }
    }
}
