/*
 * Thread whose only work, when run, is to ask the shared SyncDataHelper about new data for the
 * static BackUpCloudService.pcDeviceId.
 */
package com.lenovo.ms.backup.background;

import com.lenovo.ms.backup.core.SyncDataHelper;

class SyncDataThread
  extends Thread
{
  final BackUpCloudService service;

  SyncDataThread(BackUpCloudService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    SyncDataHelper.getInstance().hasNewData(BackUpCloudService.pcDeviceId);
  }
}
