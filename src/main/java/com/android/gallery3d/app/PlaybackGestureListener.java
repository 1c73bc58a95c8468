package com.android.gallery3d.app;

import android.view.MotionEvent;

/**
 * Forwards every scroll-view callback to the MusicAlbumSetPage method of the same name. The fling
 * result is returned unchanged.
 */
class PlaybackGestureListener extends com.android.gallery3d.ui.ScrollView2.SimpleListener {
  final MusicAlbumSetPage host;
  
  PlaybackGestureListener(MusicAlbumSetPage paramMusicAlbumSetPage) { host = paramMusicAlbumSetPage; }
  
  @Override
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) { return host.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2); }
  
  @Override
  public void onItemLongPressed(int paramInt) { host.onItemLongPressed(paramInt); }
  
  @Override
  public void onItemSelected(int paramInt) { host.onItemSelected(paramInt); }
  
  @Override
  public void onScrollPosition(int paramInt1, int paramInt2) { host.onScrollPosition(paramInt1, paramInt2); }
  
  @Override
  public void onScrollStart(int paramInt) { host.onScrollStart(paramInt); }
  
  @Override
  public void onSlotChanged(int paramInt) { host.onSlotChanged(paramInt); }
}
