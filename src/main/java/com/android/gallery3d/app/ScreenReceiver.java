package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose onReceive ignores every intent.
 */
class ScreenReceiver extends BroadcastReceiver {
  final MusicAllPage host;
  
  ScreenReceiver(MusicAllPage paramMusicAllPage) { host = paramMusicAllPage; }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent) {}
}
