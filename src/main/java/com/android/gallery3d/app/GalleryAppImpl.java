/*
 * Application object that builds the shared gallery services on first request and caches them for
 * the life of the process. Each getter is synchronized, so simultaneous first calls create only
 * one instance. onCreate sets up display density through Utils.
 */
package com.android.gallery3d.app;

import android.app.Application;
import android.content.Context;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DownloadCache;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.Utils;

import java.io.File;

public class GalleryAppImpl extends Application implements GalleryServices {

    private DataManager mDataManager;
    private ImageCacheService mImageCacheService;
    private DataCache mTaskManager;
    private DownloadCache mImageFetcher;

    @Override
    public Context getAppContext() {
        return this;
    }
    
    @Override
    public synchronized DataManager getDataManager() {
        if (mDataManager == null) {
            // initialize runs once, right after construction and before the manager is first
            // returned.
            mDataManager = new DataManager(this);
            mDataManager.initialize();
        }
        return mDataManager;
    }

    @Override
    public synchronized ImageCacheService getImageCacheService() {
        if (mImageCacheService == null) {
            mImageCacheService = new ImageCacheService(getAppContext());
        }
        return mImageCacheService;
    }

    @Override
    public synchronized DataCache getTaskManager() {
        if (mTaskManager == null) {
            mTaskManager = new DataCache();
        }
        return mTaskManager;
    }

	@Override
	public synchronized DownloadCache getImageFetcher() {
		if (mImageFetcher == null) {
			// Downloads go under the external cache directory; if "download" still is not a
			// directory after mkdirs, the getter throws instead of caching.
			File downloadDir = new File(getExternalCacheDir(), "download");
			if (!downloadDir.isDirectory()) {
				downloadDir.mkdirs();
			}
			if (!downloadDir.isDirectory()) {
				throw new RuntimeException("fail to create: " + downloadDir.getAbsolutePath());
			}
			// The size argument is 1024 * 1024 * 64 = 67,108,864 bytes, i.e. 64 MiB.
			mImageFetcher = new DownloadCache(this, downloadDir, 1024 * 1024 * 64);
		}
		return mImageFetcher;
	}

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.initDensity(this);
    }
}
