/*
 * Static helpers that get tokens for talking to a remote device through the server manager.
 * createIssuedToken sends a request to the target using the local device's content service named
 * magicbackup. It returns an empty string when there is no local device or no such service.
 * obtainToken first asks for a stored token and checks it by sending a message; if the check
 * fails, it requests a new token from the target.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

public class TokenManager {
	public static String createIssuedToken(MagicDevice device) {
		// An empty string, not null, means no request was made.
		String issuedToken ="";
		MagicDevice localDevice =MagicShareServerManager.getInstance().getLocalDevice();
		if (localDevice != null) {
			DeviceInfo[] infos = localDevice.getInfos();
			DeviceInfo contentService = null;
			for (DeviceInfo info : infos) {
				if ((info != null) && ("content".equals(info.getId()))
						&& ("magicbackup".equals(info.getName()))) {
					contentService = info;
					break;
				}
			}
			// The request carries the local service description but is addressed to the remote
			// device's id.
			if (contentService != null) {
				Log.i("TokenManager","targetDeviceId is "
						+device.getDeviceId());
				issuedToken = MagicShareServerManager.getInstance()
						.sendRequestWithOption(
								device.getDeviceId(),
								contentService, true);
				Log.i("TokenManager","create issuedToken done");

			} else {
				Log.i("TokenManager", "contentService is null");
			}
		}
		return issuedToken;
	}
	
	
	public static String obtainToken(MagicDevice device) throws MagicException {

		String localToken = null;
		DeviceInfo content = null;
		DeviceInfo service = null;
		DeviceInfo[] infos = device.getInfos();
		for (DeviceInfo info : infos) {
			if ((info != null) && ("content".equals(info.getId()))) {
				content = info;
				break;
			}
		}

		for (DeviceInfo info : infos) {
			if ((info != null) && ("homesync".equals(info.getId()))) {
				service = info;
				break;
			}
		}
		// Fall back to the content service when there is no homesync service
		if (service == null) {
			service = content;
		}
		try {
			localToken = MagicShareServerManager.getInstance().sendRequest(device.getDeviceId(),
					service);
			Log.i("TokenManager","get local store token, present: "
					+ (localToken != null));
			// A null stored token skips the check and counts as rejected.
			boolean isAccept = localToken != null ? MagicShareServerManager
					.getInstance().sendMessage(device.getDeviceId(), localToken,
							service) : false;

			if (!isAccept) {
				Log.i("TokenManager",
						"local store token is not validate, apply token from target service");
				localToken = MagicShareServerManager.getInstance().requestResponse(
						device.getDeviceId(), service);

				Log.i("TokenManager","appliedToken present: " + (localToken != null));
			}
		} catch (NullPointerException e) {
			Log.e("TokenManager",e.toString(), e);
		}
		return localToken;
	}

}
