/*
 * Runs FileDataAdapter update tasks on the looper it is built with: each message 2 carries an
 * UpdateTask whose load step runs there.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.android.gallery3d.util.Utils;

class BackgroundHandler extends Handler {
  final FileDataAdapter host;
  
  BackgroundHandler(FileDataAdapter paramFileDataAdapter, Looper paramLooper) {
    super(paramLooper);
    host = paramFileDataAdapter;
  }
  
  @Override
  public void handleMessage(Message paramMessage) {
    // Any other message code fails the assertion.
    Utils.assertTrue((paramMessage.what == 2));
    ((FileDataAdapter.UpdateTask)paramMessage.obj).load();
  }
}
