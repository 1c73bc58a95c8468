package com.android.gallery3d.app;

import android.view.MotionEvent;

/**
 * Forwards scroll-view callbacks to MusicPage under other names. A tap calls onSingleTapUp, a
 * press calls onItemRefresh, and the release calls onItemRemoved.
 */
class SecondaryGestureListener extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicPage host;
  
  SecondaryGestureListener(MusicPage page) { host = page; }
  
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return host.onFling(e1, e2, velocityX, velocityY); }
  
  @Override
  public void onItemSelected(int index) { host.onSingleTapUp(index); }
  
  @Override
  public void onItemReady(int index) { host.onItemRefresh(index); }
  
  @Override
  public void onScrollProgress(int position, int limit) { host.scrollBottomBar(position, limit); }
  
  @Override
  public void onIndexChanged(int index) { host.onIndexChanged(index); }
  
  @Override
  public void onSelectionChanged(int index) { host.onItemRemoved(index); }
}
