package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.app.GalleryServices;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content uri for a set: a change marks it dirty and tells the set's listeners.
 * The first isDirty() answers true, so the set loads once.
 */
public class ChangeNotifier extends ContentObserver {
    private final MediaSet set;
    private final Uri uri;
    private final ContentResolver resolver;
    private final AtomicBoolean dirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryServices app) {
        super(new Handler(Looper.getMainLooper()));
        this.set = set;
        this.uri = uri;
        resolver = app.getContentResolver();
        resolver.registerContentObserver(uri, true, this);
        app.getDataManager().track(this);
    }

    /** Stops watching until start(); DataManager does this while the gallery is paused. */
    void stop() {
        resolver.unregisterContentObserver(this);
    }

    /** Watches again, taking anything that may have changed meanwhile as a change. */
    void start() {
        resolver.registerContentObserver(uri, true, this);
        onChange(false);
    }

    public boolean isDirty() {
        return dirty.compareAndSet(true, false);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (dirty.compareAndSet(false, true))
            set.notifyContentChanged();
    }
}
