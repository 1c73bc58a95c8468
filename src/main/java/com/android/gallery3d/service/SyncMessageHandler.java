package com.android.gallery3d.service;

import android.os.Handler;
import android.os.Message;

/**
 * Messages are handled on the Looper of the thread that created this handler, so the owner's
 * callbacks run on that thread.
 */
class SyncMessageHandler extends Handler {
  
  final SyncManager owner;
  
  /**
   * Constructor with reference to owning SyncManager.
   * @param owner the SyncManager that owns this handler
   */
  SyncMessageHandler(SyncManager owner) {
      this.owner = owner;
  }
  
  /*
   * Passes start (what == 1) and finish (what == 2) events on to the owning SyncManager.
   */
  
  @Override
  public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // For what 1 and 2, msg.obj must be a SyncListener.SyncEvent or the cast throws. Other what
      // values are ignored.
      switch (msg.what) {
          case 1:
          {
              SyncListener.SyncEvent syncEvent = (SyncListener.SyncEvent)msg.obj;
              owner.onStart(syncEvent);
              break;
          }
          case 2:
          {
              SyncListener.SyncEvent syncEvent = (SyncListener.SyncEvent)msg.obj;
              owner.onFinish(syncEvent);
              break;
          }
      }
  }
}
