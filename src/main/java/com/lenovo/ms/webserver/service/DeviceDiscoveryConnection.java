/*
 * Binds the web server service to the device discovery service and stores the wrapped binder on
 * the shared WebServerService once the connection is made.
 */
package com.lenovo.ms.webserver.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;

class DeviceDiscoveryConnection  implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		Log.i("WebServer","connect devicediscovery:"+iBinder.toString());
		service.deviceDiscoveryService = IDeviceDiscovery.Stub.asInterface(iBinder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	DeviceDiscoveryConnection(WebServerService service)
	{
		this.service = service;
	}
	
	final WebServerService service;
}
