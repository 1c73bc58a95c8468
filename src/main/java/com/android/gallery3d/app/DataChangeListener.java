package com.android.gallery3d.app;

import com.android.gallery3d.ui.MenuEntry;
import com.android.gallery3d.ui.OnMenuEntryClickListener;

/**
 * Passes every menu entry click unchanged to MusicAllPage.onMenuItemSelected.
 */
class DataChangeListener implements OnMenuEntryClickListener {
  final MusicAllPage host;
  
  DataChangeListener(MusicAllPage paramMusicAllPage) { host = paramMusicAllPage; }
  
  @Override
  public void onMenuEntryClick(MenuEntry paramMenuEntry) { host.onMenuItemSelected(paramMenuEntry); }
}
