/*
 * Timer task that broadcasts the WEBSERVER_IDLE intent from the web server service and logs any
 * exception.
 */
package com.lenovo.ms.webserver.service;

import android.content.Intent;
import android.util.Log;

import java.util.TimerTask;

class IdleBroadcastTask  extends TimerTask
{
	IdleBroadcastTask(WebServerService webServerService)
	{
		super();
		service = webServerService;
	}
@Override
	public void run()
	{
		// cancel() returns false for a one-shot task that is running, so the body runs once; on a
		// repeating schedule it returns true and skips the broadcast.
		if(!cancel())
		{
		try{
			Intent intent = new Intent("com.lenovo.ms.WEBSERVER_IDLE");	
		
			service.sendBroadcast(intent);
			Log.i("WebServer","sendBroadcast--"+"com.lenovo.ms.WEBSERVER_IDLE");
			}catch(Exception ex)
			{
				Log.i("WebServer", "public synchronized void contentServletDel()", ex);
			}
		}
	}
	final WebServerService service;
	
}
