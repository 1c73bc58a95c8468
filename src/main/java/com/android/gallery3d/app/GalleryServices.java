/*
 * Declares, with no state and no required call order, the Android system handles and the gallery
 * data, download and cache services that an implementation hands to pages.
 */
package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DownloadCache;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.DataCache;

/**
 * Services a page reaches through its context. getTaskManager runs background jobs,
 * getImageCacheService keeps thumbnails.
 */
public interface GalleryServices {
  ContentResolver getContentResolver();
  
  Context getAppContext();
  
  DownloadCache getImageFetcher();
  
  DataManager getDataManager();
  
  /**
   * The main looper lets callers build handlers that run on the UI thread.
   */
  Looper getMainLooper();
  
  Resources getResources();
  
  ImageCacheService getImageCacheService();
  
  DataCache getTaskManager();
}
