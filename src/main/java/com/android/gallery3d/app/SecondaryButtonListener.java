package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class SecondaryButtonListener extends LoadingView.EmptyActionListener {
  final MusicPage host;
  
  SecondaryButtonListener(MusicPage paramMusicPage) { host = paramMusicPage; }
  
  @Override
  public void onAction(int paramInt) {
    // Only action 0 shows the arc page. Every other action is ignored.
    if (paramInt != 0)
      return; 
    host.showArcPage();
  }
}
