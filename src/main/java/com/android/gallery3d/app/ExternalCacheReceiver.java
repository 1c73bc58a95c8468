/*
 * Broadcast receiver that closes the activity's no-storage dialog once an external cache directory
 * is available.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExternalCacheReceiver extends BroadcastReceiver {
  final AbstractGalleryActivity activity;
  
  ExternalCacheReceiver(AbstractGalleryActivity activity) { this.activity = activity; }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // A null result means external storage is still unavailable.
    if (activity.getExternalCacheDir() != null)
      activity.dismissNoStorageDialog(); 
  }
}
