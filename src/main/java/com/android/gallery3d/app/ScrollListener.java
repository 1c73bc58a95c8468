package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class ScrollListener extends LoadingView.EmptyActionListener {
  final MusicAlbumSetPage host;
  
  ScrollListener(MusicAlbumSetPage paramMusicAlbumSetPage) { host = paramMusicAlbumSetPage; }
  
  @Override
  public void onAction(int paramInt) {
    // Only action 0 shows the arc page. Every other action is ignored.
    if (paramInt != 0)
      return; 
    host.showArcPage();
  }
}
