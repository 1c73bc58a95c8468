package com.android.gallery3d.app;

import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.MenuItemListener;

/**
 * Passes every menu entry click unchanged to MusicAlbumSetPage.handleMenuItem.
 */
class PopupItemListener implements MenuItemListener {
  final MusicAlbumSetPage host;
  
  PopupItemListener(MusicAlbumSetPage page) { host = page; }
  
  @Override
  public void onItemSelected(IconLabel item) { host.handleMenuItem(item); }
}
