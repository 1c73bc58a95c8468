/*
 * Exposes two Context getters, the DataManager, Resources and the DataCache that getThreadPool
 * returns.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.content.res.Resources;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.DataCache;

public interface GalleryContext {
    Context getContext();

    Context getAndroidContext();

    DataManager getDataManager();

    Resources getResources();

    DataCache getThreadPool();
}
