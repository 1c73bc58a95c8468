/*
 * Delivers FileDataAdapter update results through a handler tied to the GL root: each message 1
 * carries an UpdateTask whose onLoaded runs here.
 */
package com.android.gallery3d.app;

import android.os.Message;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.util.Utils;

class MainMessageHandler2 extends ThreadSafeHandler {
  final FileDataAdapter host;
  
  MainMessageHandler2(FileDataAdapter paramFileDataAdapter, GLRoot paramGLRoot) {
    super(paramGLRoot);
    host = paramFileDataAdapter;
  }
  
  @Override
  public void handleMessage(Message paramMessage) {
    // Any other code fails the assertion.
    Utils.assertTrue((paramMessage.what == 1));
    ((FileDataAdapter.UpdateTask)paramMessage.obj).onLoaded();
  }
}
