package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

/**
 * Connects to the current device off the UI thread. It reports to the view's handler with message
 * 0 for failure, 1 for intranet ready and 2 for cloud.
 */
class ConnectDeviceThread extends Thread {
	final SyncViewConnectingDeviceView view;
	
	ConnectDeviceThread(SyncViewConnectingDeviceView paramSyncViewConnectingDeviceView)
	{
		 super();
		this.view = paramSyncViewConnectingDeviceView;
	}

	public void run() {
		try {
			MagicDevice localMagicDevice1 = SyncDeviceManager.getInstance()
					.getCurrentDevice();
			String str2 = localMagicDevice1.getDeviceId();
			// When the server manager has a fresher record for this device, that record replaces
			// the current device, and later steps use its connection details.
			MagicDevice localMagicDevice2 = MagicShareServerManager
					.getInstance().getDevice(str2);
			if (localMagicDevice2 != null) {
				SyncDeviceManager.getInstance().setCurrentDevice(
						localMagicDevice2);
				localMagicDevice1 = localMagicDevice2;
			}

			MagicDevice.ConnectionType localConnectionType = null;
			if (localMagicDevice2 != null) {
				localConnectionType = localMagicDevice2.getConnection();
			}
			// Falls back to the stored device's connection type when the refreshed record has
			// none.
			if (localConnectionType == null) {
				localConnectionType = localMagicDevice1.getConnection();
			}

			// Any other connection type, including null, sends no message at all.
			if (localConnectionType == MagicDevice.ConnectionType.INTRANET) {
				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is INTRANET");
				// The matching service entries are looked up but not used further
				DeviceInfo[] arrayOfDeviceInfo1 = localMagicDevice1.getInfos();
				for (DeviceInfo localDeviceInfo : arrayOfDeviceInfo1) {
					if ((localDeviceInfo != null)
							&& ("content".equals(localDeviceInfo.getId())))
						break;
				}
				for (DeviceInfo localDeviceInfo1 : arrayOfDeviceInfo1) {
					if ((localDeviceInfo1 != null)
							&& ("homesync".equals(localDeviceInfo1.getId())))
						break;
				}

				String str3 = this.view.createIssuedToken(localMagicDevice1);

				// A null token, or "refuse" in either case, counts as a rejection: the current
				// device is cleared and message 0 is sent.
				if ((str3 != null)
						&& (!str3.equals("refuse"))
						&& (!str3.equals("REFUSE"))) {
					String str4 = this.view.applyToken(localMagicDevice1);
					if (str4.equals("")) {
						SyncDeviceManager.getInstance().setCurrentDevice(
								(MagicDevice) null);
						this.view.handler.sendEmptyMessage(0);
					} else {
						// The created token becomes the server path and the obtained one the
						// account name. ConnectingHandler reads both when it handles message 1.
						SyncDeviceManager.getInstance().setServerPath(str3);
						SyncDeviceManager.getInstance()
								.setAccountName(str4);
						this.view.handler.sendEmptyMessage(1);
					}
				} else {
					SyncDeviceManager.getInstance().setCurrentDevice(
							(MagicDevice) null);
					this.view.handler.sendEmptyMessage(0);
				}
			} else if (localConnectionType == MagicDevice.ConnectionType.CLOUD) {
				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is CLOUD");
				// This is a static field, read by ConnectingHandler when it handles message 2.
				SyncViewConnectingDeviceView.lastDeviceId = localMagicDevice1
						.getDeviceId();
				this.view.handler
						.sendEmptyMessage(2);
			}
		} catch (MagicException localMagicException) {
			localMagicException.printStackTrace();
			this.view.handler.sendEmptyMessage(0);
		}
	}

}
