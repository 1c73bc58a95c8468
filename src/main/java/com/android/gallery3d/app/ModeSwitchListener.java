package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class ModeSwitchListener extends TitleBarView.NoOpListener {
  final MusicAllPage host;
  
  ModeSwitchListener(MusicAllPage paramMusicAllPage) { host = paramMusicAllPage; }
  
  @Override
  public void onAction(int paramInt) {
    // Action 0 goes back and action 1 breaks out to openSettings. Any other action is ignored.
    switch (paramInt) {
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
