/*
 * Updates MusicAlbumSetPage's loading state from remote music fetch and scan broadcasts. A fetch
 * start cancels the page's queued message 1. A fetch end or scan end stops loading and opens the
 * remote album. A failed fetch shows the empty view, and a scan start shows the hint view.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.android.gallery3d.data.GallerySettings;

class MusicScanReceiver extends BroadcastReceiver {
  final MusicAlbumSetPage host;
  
  MusicScanReceiver(MusicAlbumSetPage page) { host = page; }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // In local mode every action is ignored.
    if (GallerySettings.isRemote()) {
      if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_BEGIN")) {
        Log.e("***", "GET_MEDIA_MUSIC_BEGIN");
        // Drops any queued message 1 on the page's UI handler, so it cannot fire while the fetch
        // runs.
        host.uiHandler.removeMessages(1);
        return;
      } 
      if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_END")) {
        Log.e("***", "GET_MEDIA_MUSIC_END");
        host.stopLoading();
        host.openAlbumRemote();
        return;
      } 
      if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_FAILED")) {
        Log.e("***", "GET_MEDIA_MUSIC_FAILED");
        host.stopLoading();
        // A failed fetch stops loading and shows the empty-state view instead of opening the album.
        host.showEmptyView();
        return;
      } 
      if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_BEGIN")) {
        Log.e("***", "SCANNER_MEDIA_MUSIC_BEGIN");
        host.stopLoading();
        // A scan start ends the loading state and switches the page to the hint view.
        host.showHintView();
        return;
      } 
      if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_END")) {
        Log.e("***", "SCANNER_MEDIA_MUSIC_END");
        host.stopLoading();
        host.openAlbumRemote();
      } 
    } 
  }
}
