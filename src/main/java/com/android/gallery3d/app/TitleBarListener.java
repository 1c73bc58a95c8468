package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class TitleBarListener extends TitleBarView.NoOpListener {
  final MusicAlbumPage host;
  
  TitleBarListener(MusicAlbumPage paramMusicAlbumPage) { host = paramMusicAlbumPage; }
  
  @Override
  public void onAction(int paramInt) {
    // Action 0 shows the arc page and action 1 opens settings. Other actions are
    // ignored.
    switch (paramInt) {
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
