package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class ButtonListener2 extends LoadingView.EmptyActionListener {
  final MusicAllPage host;
  
  ButtonListener2(MusicAllPage page) { host = page; }
  
  @Override
  public void onAction(int action) {
    // Only action 0 reaches showArcPage. Every other action is ignored.
    switch (action) {
      default:
        return;
      case 0:
        break;
    } 
    host.showArcPage();
  }
}
