/*
 * Collapses bursts of content-change notifications into handler message 5. The message is sent
 * only when more than one second has passed since the previous notification.
 */
package com.lenovo.ms.sync.observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * 监听内容变化，与上次变化间隔超过1秒时才发送消息
 */
public class MetaContentObserver extends ContentObserver {

  /**
   * Static, so the time is shared by all instances. Starting at 0 makes the first notification
   * always send.
   */
  private static long lastChangeTime = 0;
  private Handler handler;

  public MetaContentObserver(Handler handler) {
    super(handler);
    this.handler = handler;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    Log.i("MediaSyncService", "#####MetaContentObserver onChange " + selfChange);
    long currentChangeTime = System.currentTimeMillis();
    Log.d("MediaSyncService", "interVal is " + (currentChangeTime - lastChangeTime));
    // lastChangeTime moves forward on every call, so changes at t, t+500, t+1200 and t+2500 ms
    // send only at t and at t+2500.
    if (currentChangeTime - lastChangeTime > 1000) {
      handler.sendEmptyMessage(5);
    }
    lastChangeTime = currentChangeTime;
  }

}
