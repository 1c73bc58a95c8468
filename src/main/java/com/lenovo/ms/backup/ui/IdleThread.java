package com.lenovo.ms.backup.ui;

/**
 * Running this thread does nothing; it starts and ends at once.
 */
class IdleThread extends Thread
{
  final SyncViewConnectingDeviceView view;

  IdleThread(SyncViewConnectingDeviceView paramSyncViewConnectingDeviceView)
  {
	  super();
     this.view = paramSyncViewConnectingDeviceView;
  }

  public void run()
  {
  }
}
