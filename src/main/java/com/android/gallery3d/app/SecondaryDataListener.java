/*
 * Relays each selected menu item to MusicPage.onMenuAction, passing the IconLabel through
 * unchanged.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.MenuItemListener;

class SecondaryDataListener implements MenuItemListener {
  final MusicPage host;
  
  SecondaryDataListener(MusicPage page) { host = page; }
  
  @Override
  public void onItemSelected(IconLabel item) { host.onMenuAction(item); }
}
