package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.android.gallery3d.util.Utils;

class LoaderHandler extends Handler {
  final SlotDataLoader host;
  
  LoaderHandler(SlotDataLoader paramSlotDataLoader, Looper paramLooper) {
    super(paramLooper);
    host = paramSlotDataLoader;
  }
  
  @Override
  public void handleMessage(Message paramMessage) {
    // Only message 2 is expected. Its obj must be a SlotDataLoader.LoadTask, and loadNext runs on
    // this looper.
    Utils.assertTrue((paramMessage.what == 2));
    ((SlotDataLoader.LoadTask)paramMessage.obj).loadNext();
  }
}
