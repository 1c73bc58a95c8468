package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class TitleBarListener extends TitleBarView.NoOpListener {
  final MusicAlbumPage host;
  
  TitleBarListener(MusicAlbumPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Action 0 shows the arc page and action 1 opens settings. Other actions are
    // ignored.
    switch (action) {
      case 0:
        host.showArcPage();
        return;
      case 1:
        host.openSettings();
        return;
      default:
        return;
    } 
  }
}
