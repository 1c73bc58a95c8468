/*
 * Passes each menu item selected in the menu to MusicAllPage.onMenuItemSelected with the IconLabel
 * unchanged.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.MenuItemListener;

class DataChangeListener implements MenuItemListener {
  final MusicAllPage host;
  
  DataChangeListener(MusicAllPage page) { host = page; }
  
  @Override
  public void onItemSelected(IconLabel item) { host.onMenuItemSelected(item); }
}
