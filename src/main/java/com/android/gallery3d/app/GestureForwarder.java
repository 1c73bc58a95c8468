package com.android.gallery3d.app;

/**
 * Forwards scroll-view callbacks to MusicAllPage under other names. A tap starts now-playing, a
 * press selects the track, and the release clears the selection.
 */
class GestureForwarder extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicAllPage host;
  
  GestureForwarder(MusicAllPage paramMusicAllPage) { host = paramMusicAllPage; }
  
  @Override
  public void onItemSelected(int paramInt) { host.startNowPlaying(paramInt); }
  
  @Override
  public void onItemReady(int paramInt) { host.onItemRefresh(paramInt); }
  
  @Override
  public void onScrollProgress(int paramInt1, int paramInt2) { host.onScrollChanged(paramInt1, paramInt2); }
  
  @Override
  public void onIndexChanged(int paramInt) { host.onIndexChanged(paramInt); }
  
  @Override
  public void onSelectionChanged(int paramInt) { host.onSelectionCleared(paramInt); }
}
