package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class ModeSwitchListener extends TitleBarView.NoOpListener {
  final MusicAllPage host;
  
  ModeSwitchListener(MusicAllPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Action 0 shows the arc page and action 1 opens settings. Any other action is ignored.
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
