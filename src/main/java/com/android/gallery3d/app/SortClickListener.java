package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

class SortClickListener extends MediaTabBar.EmptyTabListener {
  final MusicAlbumSetPage host;
  
  SortClickListener(MusicAlbumSetPage page) { host = page; }
  
  @Override
  public void onTabSelected(int index) {
    // Tab 2 (music) shows the album/artist/all popup and fills it; the other tabs open their
    // pages.
    switch (index) {
      case 0:
        host.openImagePage();
        return;
      case 1:
        host.openVideoPage();
        return;
      case 2:
        host.showPopupMenu(2);
        host.buildPopupMenu(host.popupMenu);
        return;
      case 3:
        host.openFilePage();
        return;
      default:
        return;
    } 
  }
}
