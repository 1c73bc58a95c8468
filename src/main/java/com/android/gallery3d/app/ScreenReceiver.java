package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose onReceive ignores every intent (the package add/replace receiver of the music
 * track pages).
 */
class ScreenReceiver extends BroadcastReceiver {
  final ActivityState host;
  
  ScreenReceiver(ActivityState state) { host = state; }
  
  @Override
  public void onReceive(Context context, Intent intent) {}
}
