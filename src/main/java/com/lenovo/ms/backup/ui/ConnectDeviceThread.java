/*
 * Background connection step for the connecting-device view. It refreshes the current device from
 * the server manager, then branches on the connection type. On an intranet link it asks the view
 * for an issued token and an applied token, stores both in SyncDeviceManager and posts message 1.
 * On a cloud link it records the device id in the view's static lastDeviceId and posts message 2.
 * A refusal or an empty applied token clears the current device and posts message 0, and a
 * MagicException also posts 0, so ConnectingHandler picks the next screen on the UI thread.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

class ConnectDeviceThread extends Thread {
	final SyncViewConnectingDeviceView view;
	
	ConnectDeviceThread(SyncViewConnectingDeviceView view)
	{
		 super();
		this.view = view;
	}

	public void run() {
		try {
			MagicDevice device = SyncDeviceManager.getInstance()
					.getCurrentDevice();
			String deviceId = device.getDeviceId();
			MagicDevice refreshedDevice = MagicShareServerManager
					.getInstance().getDevice(deviceId);
			// When the server knows the device, the refreshed copy replaces the stored current
			// device so the handler sees fresh data; otherwise the old object is kept.
			if (refreshedDevice != null) {
				SyncDeviceManager.getInstance().setCurrentDevice(
						refreshedDevice);
				device = refreshedDevice;
			}

			MagicDevice.ConnectionType connectionType = null;
			if (refreshedDevice != null) {
				connectionType = refreshedDevice.getConnection();
			}
			// With no refreshed device, or one with no connection type, the stored device's type
			// is used; types other than INTRANET and CLOUD post no message.
			if (connectionType == null) {
				connectionType = device.getConnection();
			}

			if (connectionType == MagicDevice.ConnectionType.INTRANET) {
				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is INTRANET");
				// The matching service entries are looked up but not used further
				DeviceInfo[] infos = device.getInfos();
				for (DeviceInfo info : infos) {
					if ((info != null)
							&& ("content".equals(info.getId())))
						break;
				}
				for (DeviceInfo info : infos) {
					if ((info != null)
							&& ("homesync".equals(info.getId())))
						break;
				}

				String issuedToken = this.view.createIssuedToken(device);

				// A null issued token or the literal refuse, in upper or lower case, counts as a
				// rejection.
				if ((issuedToken != null)
						&& (!issuedToken.equals("refuse"))
						&& (!issuedToken.equals("REFUSE"))) {
					String appliedToken = this.view.applyToken(device);
					// An empty applied token means no usable token; the token must be non-null
					// here, because only MagicException is caught.
					if (appliedToken.equals("")) {
						SyncDeviceManager.getInstance().setCurrentDevice(
								null);
						this.view.handler.sendEmptyMessage(0);
					} else {
						// ConnectingHandler reads both tokens when it handles message 1.
						SyncDeviceManager.getInstance().setIssuedToken(issuedToken);
						SyncDeviceManager.getInstance()
								.setAppliedToken(appliedToken);
						this.view.handler.sendEmptyMessage(1);
					}
				} else {
					SyncDeviceManager.getInstance().setCurrentDevice(
							null);
					this.view.handler.sendEmptyMessage(0);
				}
			} else if (connectionType == MagicDevice.ConnectionType.CLOUD) {
				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is CLOUD");
				// Kept in a static field so ConnectingHandler can read it when message 2 arrives.
				SyncViewConnectingDeviceView.lastDeviceId = device
						.getDeviceId();
				this.view.handler
						.sendEmptyMessage(2);
			}
		} catch (MagicException e) {
			e.printStackTrace();
			this.view.handler.sendEmptyMessage(0);
		}
	}

}
