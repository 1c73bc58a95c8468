package com.android.gallery3d.app;

import android.view.MotionEvent;

/**
 * Forwards scroll-view callbacks to MusicAlbumSetPage: a tap opens the set (onItemLongPressed), a
 * press selects it and the release clears the selection. The fling result is returned unchanged.
 */
class PlaybackGestureListener extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicAlbumSetPage host;
  
  PlaybackGestureListener(MusicAlbumSetPage page) { host = page; }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return host.onFling(e1, e2, velocityX, velocityY); }
  
  @Override
  public void onItemSelected(int index) { host.onItemLongPressed(index); }
  
  @Override
  public void onItemReady(int index) { host.onItemSelected(index); }
  
  @Override
  public void onScrollProgress(int position, int limit) { host.onScrollPosition(position, limit); }
  
  @Override
  public void onIndexChanged(int index) { host.onScroll(index); }
  
  @Override
  public void onSelectionChanged(int index) { host.onSlotChanged(index); }
}
