package com.lenovo.ms.backup.core;

/**
 * Makes up to two cancelTask attempts, then always reports event 6 with the
 * home device.
 */
class ServerStartThread
  extends Thread
{
  final SyncToHomeAgent owner;

  ServerStartThread(SyncToHomeAgent syncToHomeAgent)
  {
    this.owner = syncToHomeAgent;
  }
  
  @Override
  public void run()
  {
    // call at most twice, stopping as soon as it returns true
    for (int i = 0; i < 2; i++) {
      if (this.owner.cancelTask()) {
        break;
      }
    }
    this.owner.callback.onEvent(6, this.owner.homeDevice, null, null);
  }
}
