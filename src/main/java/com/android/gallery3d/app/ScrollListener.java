package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class ScrollListener extends LoadingView.EmptyActionListener {
  final MusicAlbumSetPage host;
  
  ScrollListener(MusicAlbumSetPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Only action 0 shows the arc page. Every other action is ignored.
    if (action != 0)
      return; 
    host.showArcPage();
  }
}
