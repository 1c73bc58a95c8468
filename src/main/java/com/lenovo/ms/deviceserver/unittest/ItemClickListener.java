/*
 * Handles a tap on the activity's device list. It takes the tapped device from the adapter and
 * asks the API for a service token against that device's first info entry. It verifies the token
 * if one came back, then shows it in a toast and in the log.
 */
package com.lenovo.ms.deviceserver.unittest;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

class ItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final DeviceServerActivity activity;
	
	ItemClickListener(DeviceServerActivity a)
	{
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MagicDevice  device =  activity.deviceAdapter.getItem(position);
		if(device != null){
			String deviceid = device.getDeviceId();
			String appid = device.getName();
			MagicDevice locals = activity.magicApp.getLocalDevice();
			MagicDevice target = activity.magicApp.findDevice(deviceid);
			String token = null;
			DeviceInfo[] deviceinfo = target.getInfos();
			try {
				// Only the first info entry is used. A MagicException here leaves token null, so
				// the verification step below is skipped.
				token = activity.magicApp.applyServiceToken(deviceid, deviceinfo[0]);
			} catch (MagicException e) {
				e.printStackTrace();
			}
			if(token!=null){
				try {
					activity.magicApp.verifyServiceToken(deviceid, token, deviceinfo[0]);
				} catch (MagicException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(activity, token, Toast.LENGTH_SHORT).show();
			DeviceServerActivity.LOG.i("token="+token);
		}
	}
	
}
