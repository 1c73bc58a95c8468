/*
 * Handles device broadcasts for Gallery. A device change hides the arc page, switches device and
 * sends a photo sync broadcast. An offline notice opens a dialog only when it names the current
 * device. Two download failures show toasts that share one throttle kept in Gallery.lastTime.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.android.gallery3d.data.GallerySettings;

import com.lenovo.leos.dc.portal.R;

class DeviceEventReceiver extends BroadcastReceiver
{
    final Gallery host;

    DeviceEventReceiver( Gallery gallery)
    {
        super();
        host = gallery;
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast without an action is ignored, and each action is tested by its own if.
		if (action != null) {
			if (action.equals("com.lenovo.ms.intent.action.CHANGE_DEVICE")) {
                host.hideArcPage();
                host.changeDevice(intent);
                host.sendSyncBroadcast("photo");
            } 

	    	if (action.equals("com.lenovo.ms.intent.action.DEVICE_OFFLINE")) {
				AppLogger.e("***","com.lenovo.ms.intent.action.DEVICE_OFFLINE");
	    		String deviceid = intent.getStringExtra("deviceId");
				AppLogger.e("***","deviceid=" + deviceid+"   currentDeviceId="+GallerySettings.getDeviceId());
	    		// equals is called on the stored id, so an intent without "deviceId" never
	    		// matches.
	    		if(GallerySettings.getDeviceId().equals(deviceid)){
	    			host.showDeviceOfflineDialog();
	    		}
			}

			// the two download warnings share one five second throttle
			if (action.equals("com.lenovo.ms.intent.action.DOWNLOAD_NO_SPACE")) {
				long time = SystemClock.uptimeMillis();
		    	// Example: a warning at 10000 ms uptime shows; one at 13000 ms is dropped; one at
		    	// 15000 ms shows and becomes the new mark.
		    	if(time - host.lastTime < 5000) {
		    		return;
		    	} else {
		    		host.lastTime = time;
		    	}
			    
			    Toast.makeText(context, R.string.msview_no_space, Toast.LENGTH_SHORT).show();
			}

			if (action.equals("com.lenovo.ms.intent.action.DOWNLOAD_NO_AUTHENTICATION")) {
				long time = SystemClock.uptimeMillis();
		    	if(time - host.lastTime < 5000) {
		    		return;
		    	} else {
		    		host.lastTime = time;
		    	}
			    
			    Toast.makeText(context, R.string.msview_no_auth, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
