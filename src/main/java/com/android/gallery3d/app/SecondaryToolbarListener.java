/*
 * Maps MusicPage tab taps to actions: 0 opens photos, 1 opens videos, 2 opens a popup menu and 3
 * opens files. Other indices are ignored.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

class SecondaryToolbarListener extends MediaTabBar.EmptyTabListener {
  final MusicPage host;
  
  SecondaryToolbarListener(MusicPage page) { host = page; }
  
  @Override
  public void onTabSelected(int index) {
    switch (index) {
      default:
        return;
      case 2:
        // The popup is shown before its items are set up.
        host.showPopupMenu(2);
        host.setupPopupItems(host.popupMenu);
        return;
      case 0:
        host.openPhotos();
        return;
      case 1:
        host.openVideos();
        return;
      // Case 3 falls out of the switch and reaches openFiles.
      case 3:
    } 
    host.openFiles();
  }
}
