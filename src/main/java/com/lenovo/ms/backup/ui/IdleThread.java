/*
 * Thread that holds a connecting-device view; its run method does nothing.
 */
package com.lenovo.ms.backup.ui;

class IdleThread extends Thread
{
  final SyncViewConnectingDeviceView view;

  IdleThread(SyncViewConnectingDeviceView view)
  {
	  super();
     this.view = view;
  }

  public void run()
  {
  }
}
