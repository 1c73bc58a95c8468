/*
 * Service with no binding, since onBind returns null. Its only roles are logging its lifecycle and
 * exposing the public VERSION constant, which ServiceReceiverVersion1 reads by reflection from a
 * service found by its action.
 */
package com.lenovo.ms.magicruntime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class VersionService extends Service {
	public static final int VERSION = 1;

	@Override
	public void onCreate(){
		super.onCreate();
		Log.d("VersionService", "onCreate VersionService, Version=1");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("VersionService", "onDestroy VersionService");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override  
		public void onStart(Intent intent, int startId) {  
	         super.onStart(intent, startId);  
		         
		 	Log.d("VersionService", 
		 			"starting " + getPackageName() + ", " +
		 			getClass().getName() );  
	     }  
}
