package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class SecondaryButtonListener extends LoadingView.EmptyActionListener {
  final MusicPage host;
  
  SecondaryButtonListener(MusicPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Only action 0 shows the arc page. Every other action is ignored.
    if (action != 0)
      return; 
    host.showArcPage();
  }
}
