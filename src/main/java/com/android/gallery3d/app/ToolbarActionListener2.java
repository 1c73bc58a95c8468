/*
 * Maps MusicAllPage tab taps to actions: 0 opens photos, 1 opens videos, 2 opens a popup and 3
 * opens files. Any other index does nothing.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

class ToolbarActionListener2 extends MediaTabBar.EmptyTabListener {
  final MusicAllPage host;
  
  ToolbarActionListener2(MusicAllPage page) { host = page; }
  
  @Override
  public void onTabSelected(int index) {
    switch (index) {
      default:
        return;
      case 2:
        // The popup is shown before setupPopupMenu fills it.
        host.showTabPopup(2);
        host.setupPopupMenu(host.popupView);
        return;
      case 0:
        host.openPhotoSection();
        return;
      case 1:
        host.openVideoSection();
        return;
      // Case 3 has no return, so it leaves the switch and reaches openFileSection.
      case 3:
    } 
    host.openFileSection();
  }
}
