/*
 * Logs device discovery events from the runtime under the activity's log tag. Lost, found, changed
 * and connected each log the device's toString with its own suffix, and a refresh does nothing.
 */
package com.lenovo.ms.deviceserver.unittest;

import android.util.Log;

import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;

class DeviceStatusListener implements MagicApi.DeviceListener {
	final DeviceServerActivity activity;
	
	DeviceStatusListener(DeviceServerActivity a){
		activity = a;
	}
	
	@Override
	public void onDevicesRefresh() {
	}

	@Override
	public void onDeviceLost(MagicDevice device) {
		Log.i("DeviceServerActivity", device.toString() + " onOffline");
	}

	@Override
	public void onDeviceFound(MagicDevice device) {
		Log.i("DeviceServerActivity", device.toString() + " onOnline");
	}

	@Override
	public void onDeviceChanged(MagicDevice device) {
		Log.i("DeviceServerActivity", device.toString() + " onSelfUpdate");
	}

	@Override
	public void onDeviceConnected(MagicDevice device) {
		Log.i("DeviceServerActivity", device.toString() + " onUpdate");
	}
}
