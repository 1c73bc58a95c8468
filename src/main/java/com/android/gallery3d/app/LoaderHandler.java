package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.android.gallery3d.util.Utils;

class LoaderHandler extends Handler {
  final SlidingWindowLoader host;
  
  LoaderHandler(SlidingWindowLoader loader, Looper looper) {
    super(looper);
    host = loader;
  }
  
  @Override
  public void handleMessage(Message message) {
    // Only message 2 is expected. Its obj must be a SlidingWindowLoader.LoadingJob, and loadNext runs on
    // this looper.
    Utils.assertTrue((message.what == 2));
    ((SlidingWindowLoader.LoadingJob)message.obj).loadNext();
  }
}
