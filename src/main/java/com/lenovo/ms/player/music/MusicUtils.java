package com.lenovo.ms.player.music;

import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Static helpers shared by the music screen and the playback service.
 */
public class MusicUtils {

    /**
     * Time of the last play-list clear; PlaylistRequeryHandler ignores changes within a second of it.
     */
    static long lastPlaylistClearTime = 0;

    static Cursor playlistCursor = null;

    private static boolean launchedFromIntent = false;

    /**
     * Returned by bindToService and handed back to unbindFromService.
     */
    public static class ServiceToken {
        final ContextWrapper wrappedContext;
        final ServiceConnection connection;

        ServiceToken(ContextWrapper context, ServiceConnection connection) {
            this.wrappedContext = context;
            this.connection = connection;
        }
    }

    /**
     * Starts MediaPlaybackService so it outlives the binding, then binds to it. Returns null when
     * the bind fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        ContextWrapper wrapper = new ContextWrapper(context);
        Intent intent = new Intent(wrapper, MediaPlaybackService.class);
        wrapper.startService(intent);
        if (wrapper.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(wrapper, connection);
        }
        Log.e("MusicUtils", "Failed to bind to service");
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.wrappedContext.unbindService(token.connection);
        }
    }

    /**
     * Hands the screen's track list to the playback service; null entries are skipped when it
     * plays.
     */
    public static void setPlaylist(Context context, String[] uris) {
        MediaPlaybackService.setPlaylist(uris);
    }

    public static void setLaunchedFromIntent(boolean launched) {
        launchedFromIntent = launched;
    }

    /**
     * True while an http track is still being prepared.
     */
    public static boolean isBuffering() {
        return !MediaPlaybackService.asyncOpenCompleted;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void debugLog(Object message) {
        Log.d("MusicUtils", String.valueOf(message));
    }

    /**
     * Album art from the media store, or null when there is none. An album id below 0 gives null.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId) {
        if (albumId < 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Id of the mounted external card as the media store reports it, or -1.
     */
    public static int getCardId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/fs_id"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("MusicUtils", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
