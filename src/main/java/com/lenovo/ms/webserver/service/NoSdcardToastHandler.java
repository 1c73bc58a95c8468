/*
 * Handler that shows a short toast with the ws_no_sdcard text for any message it receives.
 */
package com.lenovo.ms.webserver.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class NoSdcardToastHandler extends Handler
{

	/**
	 * Binds to the constructing thread's looper, which must exist.
	 */
	NoSdcardToastHandler(WebServerService webServerService)
	{
		super();
		service = webServerService;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		Toast.makeText(service, service.serverController.getResourceString("R.string.ws_no_sdcard"), Toast.LENGTH_SHORT).show();
	}

	final WebServerService service;
}
