package com.lenovo.ms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.ms.player.devices.DeviceRegistry;

/**
 * Message 1 shows the devices known to the registry on the portal.
 */
class UpdateHandler extends Handler {

	final MagicShareActivity activity;

	UpdateHandler(MagicShareActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (activity.dlnaHelper == null) {
				activity.dlnaHelper = DeviceRegistry.getInstance();
			}
			activity.tvs = activity.dlnaHelper.getAllDevices();
			activity.showRandomDevices(activity.tvs);
		}
	}
}
