package com.android.gallery3d.app;

/**
 * Forwards scroll-view callbacks to MusicAllPage under other names. A tap starts now-playing, a
 * press selects the track, and the release clears the selection.
 */
class GestureForwarder extends com.android.gallery3d.ui.ScrollView2.ScrollListener {
  final MusicAllPage host;
  
  GestureForwarder(MusicAllPage page) { host = page; }
  
  @Override
  public void onItemSelected(int index) { host.startNowPlaying(index); }
  
  @Override
  public void onItemReady(int index) { host.onItemRefresh(index); }
  
  @Override
  public void onScrollProgress(int position, int limit) { host.onScrollChanged(position, limit); }
  
  @Override
  public void onIndexChanged(int index) { host.onIndexChanged(index); }
  
  @Override
  public void onSelectionChanged(int index) { host.onSelectionCleared(index); }
}
