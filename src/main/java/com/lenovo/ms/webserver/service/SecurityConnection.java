package com.lenovo.ms.webserver.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.ms.deviceserver.security.SecurityService2;

class SecurityConnection   implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		Log.i("WebServer","connect SecurityService:"+iBinder.toString());
		// asInterface returns null for a null binder, hence the check. Every reconnection calls
		// removeNonPersistentIssuedTokens again. A RemoteException is only printed and the reference stays set.
		service.securityService = SecurityService2.Stub.asInterface(iBinder);
		if(service.securityService!=null)
			try {
				service.securityService.removeNonPersistentIssuedTokens();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	SecurityConnection(WebServerService service)
	{
		this.service = service;
	}
	
	final WebServerService service;
}
