package com.android.gallery3d.app;

import android.os.Message;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class PlaybackMessageHandler extends ThreadSafeHandler {
  final MusicAlbumSetPage host;
  
  PlaybackMessageHandler(MusicAlbumSetPage paramMusicAlbumSetPage, GLRoot paramGLRoot) {
    super(paramGLRoot);
    host = paramMusicAlbumSetPage;
  }
  
  @Override
  public void handleMessage(Message paramMessage) {
    // Message 1 stops loading and opens the remote album, and message 0 starts local progress.
    // Anything else throws AssertionError.
    switch (paramMessage.what) {
      default:
        throw new AssertionError();
      case 1:
        host.stopLoading();
        host.openAlbumRemote();
        return;
      case 0:
        break;
    } 
    host.startLocalProgress();
  }
}
