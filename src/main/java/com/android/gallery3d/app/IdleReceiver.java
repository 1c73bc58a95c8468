/*
 * Broadcast receiver tied to an AlbumPage whose onReceive does nothing, so every delivered intent
 * is ignored.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IdleReceiver extends BroadcastReceiver {
  final AlbumPage host;
  
  IdleReceiver(AlbumPage page) { host = page; }
  
  @Override
  public void onReceive(Context context, Intent intent) {}
}
