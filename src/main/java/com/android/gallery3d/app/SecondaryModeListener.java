package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class SecondaryModeListener extends TitleBarView.NoOpListener {
  final MusicPage host;
  
  SecondaryModeListener(MusicPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Action 0 shows the arc page and action 1 opens settings. Other actions are ignored.
    switch (action) {
      default:
        return;
      case 0:
        host.showArcPage();
        return;
      case 1:
        break;
    } 
    host.openSettings();
  }
}
