package com.android.gallery3d.app;

/**
 * Forwards scroll-view callbacks to MusicAllPage under other names. A long press starts
 * now-playing, and onSlotChanged clears the selection.
 */
class GestureForwarder extends com.android.gallery3d.ui.ScrollView2.SimpleListener {
  final MusicAllPage host;
  
  GestureForwarder(MusicAllPage paramMusicAllPage) { host = paramMusicAllPage; }
  
  @Override
  public void onItemLongPressed(int paramInt) { host.startNowPlaying(paramInt); }
  
  @Override
  public void onItemSelected(int paramInt) { host.onItemClicked(paramInt); }
  
  @Override
  public void onScrollPosition(int paramInt1, int paramInt2) { host.onScrollChanged(paramInt1, paramInt2); }
  
  @Override
  public void onScrollStart(int paramInt) { host.onIndexChanged(paramInt); }
  
  @Override
  public void onSlotChanged(int paramInt) { host.onSelectionCleared(paramInt); }
}
