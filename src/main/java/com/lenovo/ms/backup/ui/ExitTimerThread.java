/*
 * Waits ten minutes (600000 ms), then ends the whole process with System.exit when neither the web
 * service nor an activity is running; an interrupt skips the rest of the wait.
 */
package com.lenovo.ms.backup.ui;

import com.lenovo.ms.backup.core.AppConstant;

 class ExitTimerThread extends Thread
{

	final SyncToHomeActivity activity;
	
  ExitTimerThread(SyncToHomeActivity activity)
  {
	  super();
		this.activity = activity;
  }

  public void run()
  {
    try
    {
      Thread.sleep(600000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    if ((!AppConstant.isWebServiceRunning()) && (!AppConstant.isActivityRunning()))
      System.exit(0);
  }
}
