package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageFetcher;
import com.android.gallery3d.data.ThreadPool;
import com.android.gallery3d.util.DataCache;

/**
 * Services a page reaches through its context. Note that getTaskManager returns a DataCache, not
 * the ThreadPool.
 */
public interface GalleryServices {
  ContentResolver getContentResolver();
  
  Context getAppContext();
  
  ImageFetcher getImageFetcher();
  
  DataManager getDataManager();
  
  Looper getMainLooper();
  
  Resources getResources();
  
  ThreadPool getThreadPool();
  
  DataCache getTaskManager();
}
