package com.android.gallery3d.app;

import android.view.MotionEvent;

/**
 * Forwards scroll-view callbacks to MusicAlbumSetPage: a tap opens the set (onItemLongPressed), a
 * press selects it and the release clears the selection. The fling result is returned unchanged.
 */
class PlaybackGestureListener extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicAlbumSetPage host;
  
  PlaybackGestureListener(MusicAlbumSetPage paramMusicAlbumSetPage) { host = paramMusicAlbumSetPage; }
  
  @Override
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) { return host.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2); }
  
  @Override
  public void onItemSelected(int paramInt) { host.onItemLongPressed(paramInt); }
  
  @Override
  public void onItemReady(int paramInt) { host.onItemSelected(paramInt); }
  
  @Override
  public void onScrollProgress(int paramInt1, int paramInt2) { host.onScrollPosition(paramInt1, paramInt2); }
  
  @Override
  public void onIndexChanged(int paramInt) { host.onScroll(paramInt); }
  
  @Override
  public void onSelectionChanged(int paramInt) { host.onSlotChanged(paramInt); }
}
