package com.android.gallery3d.app;

import com.android.gallery3d.ui.MenuEntry;
import com.android.gallery3d.ui.OnMenuEntryClickListener;

/**
 * Passes every menu entry click unchanged to MusicPage.onMenuAction.
 */
class SecondaryDataListener implements OnMenuEntryClickListener {
  final MusicPage host;
  
  SecondaryDataListener(MusicPage paramMusicPage) { host = paramMusicPage; }
  
  @Override
  public void onMenuEntryClick(MenuEntry paramMenuEntry) { host.onMenuAction(paramMenuEntry); }
}
