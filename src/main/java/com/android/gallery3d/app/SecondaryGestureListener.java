package com.android.gallery3d.app;

import android.view.MotionEvent;

/**
 * Forwards scroll-view callbacks to MusicPage under other names. A tap calls onSingleTapUp, a
 * press calls onItemRefresh, and the release calls onItemRemoved.
 */
class SecondaryGestureListener extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicPage host;
  
  SecondaryGestureListener(MusicPage paramMusicPage) { host = paramMusicPage; }
  
  @Override
  public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) { return host.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2); }
  
  @Override
  public void onItemSelected(int paramInt) { host.onSingleTapUp(paramInt); }
  
  @Override
  public void onItemReady(int paramInt) { host.onItemRefresh(paramInt); }
  
  @Override
  public void onScrollProgress(int paramInt1, int paramInt2) { host.scrollBottomBar(paramInt1, paramInt2); }
  
  @Override
  public void onIndexChanged(int paramInt) { host.onIndexChanged(paramInt); }
  
  @Override
  public void onSelectionChanged(int paramInt) { host.onItemRemoved(paramInt); }
}
