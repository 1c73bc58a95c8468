package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.android.gallery3d.util.Utils;

class LoaderHandler extends Handler {
  final SlidingWindowLoader host;
  
  LoaderHandler(SlidingWindowLoader paramSlidingWindowLoader, Looper paramLooper) {
    super(paramLooper);
    host = paramSlidingWindowLoader;
  }
  
  @Override
  public void handleMessage(Message paramMessage) {
    // Only message 2 is expected. Its obj must be a SlidingWindowLoader.LoadingJob, and loadNext runs on
    // this looper.
    Utils.assertTrue((paramMessage.what == 2));
    ((SlidingWindowLoader.LoadingJob)paramMessage.obj).loadNext();
  }
}
