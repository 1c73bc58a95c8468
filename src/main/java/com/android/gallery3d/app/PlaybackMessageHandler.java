package com.android.gallery3d.app;

import android.os.Message;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class PlaybackMessageHandler extends ThreadSafeHandler {
  final MusicAlbumSetPage host;
  
  PlaybackMessageHandler(MusicAlbumSetPage page, GLRoot root) {
    super(root);
    host = page;
  }
  
  @Override
  public void handleMessage(Message message) {
    // Message 1 stops loading and opens the remote album, and message 0 shows the hint view.
    // Anything else throws AssertionError.
    switch (message.what) {
      default:
        throw new AssertionError();
      case 1:
        host.stopLoading();
        host.openAlbumRemote();
        return;
      case 0:
        break;
    } 
    host.showHintView();
  }
}
