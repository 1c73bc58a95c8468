package com.android.gallery3d.data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.DataCache;

import org.robolectric.RuntimeEnvironment;

/** The services a page hands to the data package, over the Robolectric application. */
public class TestServices implements GalleryServices {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataManager dataManager;

    public ContentResolver getContentResolver() { return app.getContentResolver(); }
    public Context getAppContext() { return app; }
    public DownloadCache getImageFetcher() { return new DownloadCache(app, app.getCacheDir(), 1 << 20); }
    public synchronized DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager(this);
            dataManager.initialize();
        }
        return dataManager;
    }
    public Looper getMainLooper() { return app.getMainLooper(); }
    public Resources getResources() { return app.getResources(); }
    public ImageCacheService getImageCacheService() { return new ImageCacheService(app); }
    public DataCache getTaskManager() { return new DataCache(); }
}
