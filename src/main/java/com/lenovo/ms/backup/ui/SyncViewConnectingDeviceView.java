/*
 * Screen for view type 6, shown while connecting to the current device. The constructor shows that
 * device's name, wires the cancel button and starts IdleThread and ConnectDeviceThread, each given
 * this view; release clears running. applyToken picks the target's sync service and returns a
 * stored token if the server manager validates it, else a freshly requested one. createIssuedToken
 * asks the server manager for a token tied to the local content service named magicbackup.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

public class SyncViewConnectingDeviceView extends SyncViewBaseView {
	/**
	 * Static, so one value is shared by all instances and outlives each view.
	 */
	static String lastDeviceId = null;
	private Button cancelButton = null;
	private TextView deviceAliasView = null;
	boolean running = true;
	Handler handler = new ConnectingHandler(this);

	public SyncViewConnectingDeviceView(Context activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseView = inflater.inflate(
				R.layout.autosync_sync_activity_connecting_device_view, null);

		this.addView(baseView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		deviceAliasView = (TextView) findViewById(R.id.device_alias);
		// A current device must be set before showView(6); if it is null this line throws and
		// showView swallows the exception.
		deviceAliasView.setText(SyncDeviceManager.getInstance()
				.getCurrentDevice().getName());

		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		IdleThread thread = new IdleThread(this);
		thread.start();

		ConnectDeviceThread connectThread = new ConnectDeviceThread(this);
		connectThread.start();
	}

	@Override
	public int getViewType() {
		return 6;
	}

	@Override
	public void onDeviceChanged(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceRemoved(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceAdded(MagicDevice targetDevice) {

	}

	@Override
	public void refresh() {
	}

	@Override
	public void release() {
		running = false;
	}

	public String applyToken(MagicDevice targetDevice) throws MagicException {

		DeviceInfo contentService = null;
		// Prefers the service with id homesync and falls back to content: infos [content,
		// homesync] pick homesync, [content] picks content, and with neither syncService stays
		// null.
		DeviceInfo[] allServices = targetDevice.getInfos();
		for (DeviceInfo service : allServices) {
			if (service != null
					&& "content".equals(service
							.getId())) {
				contentService = service;
				break;
			}
		}

		String appliedToken = null;
		DeviceInfo syncService = null;
		for (DeviceInfo service : allServices) {
			if (service != null
					&& "homesync".equals(service
							.getId())) {
				syncService = service;
				break;
			}
		}
		if (syncService == null) {
			syncService = contentService;
		}

		// First the stored token is read, then it is validated with sendMessage; a new token is
		// requested with requestResponse only when none is stored or validation fails.
		try {
			appliedToken = MagicShareServerManager.getInstance().sendRequest(
					targetDevice.getDeviceId(), syncService);
			// Logs only whether a token is set, not its value.
			Log.i("SyncViewConnectingDeviceView", "get local store token is "
					+ (appliedToken != null ? "[set]" : null));
			// true when a locally stored token exists and is still valid
			boolean validated = (appliedToken != null) ? (MagicShareServerManager
					.getInstance().sendMessage(targetDevice.getDeviceId(),
							appliedToken, syncService)) : false;
			if (!validated) {
				Log.i("SyncViewConnectingDeviceView",
						"local store token is not validate, apply token from target service");

				appliedToken = MagicShareServerManager.getInstance()
						.requestResponse(targetDevice.getDeviceId(),
								syncService);
				Log.i("SyncViewConnectingDeviceView", "appliedToken is "
						+ (appliedToken != null ? "[set]" : null));
			}
		} catch (NullPointerException npe) {
			// The method then returns whatever token was held when the exception hit, which may be
			// null or a stored token that was not validated.
			Log.e("SyncViewConnectingDeviceView", npe.toString(), npe);
		}

		return appliedToken;
	}

	public String createIssuedToken(MagicDevice targetDevice) {
		MagicDevice localDevice = MagicShareServerManager.getInstance()
				.getLocalDevice();
		// Returned unchanged when the local device is null, so that case yields an empty string.
		String targetDeviceId = "";
		if (localDevice != null) {
			DeviceInfo contentService = null;
			DeviceInfo[] allServices = localDevice.getInfos();
			// Only a service with id content and name magicbackup qualifies; without one the
			// result is also an empty string, while a request that fails may return null.
			for (DeviceInfo service : allServices) {
				if (service != null
						&& "content"
								.equals(service.getId())
						&& "magicbackup"
								.equals(service.getName())) {
					contentService = service;
					break;
				}
			}
			if (contentService == null) {
				Log.i("SyncViewConnectingDeviceView", "contentService is null");
				return "";
			}
			targetDeviceId = targetDevice.getDeviceId();
			Log.i("SyncViewConnectingDeviceView", "targetDeviceId is "
					+ targetDeviceId);

			String issuedToken = MagicShareServerManager.getInstance()
					.sendRequestWithOption(targetDeviceId, contentService, true);
			Log.i("SyncViewConnectingDeviceView", "create issuedToken is "
					+ (issuedToken != null ? "[set]" : null));
			return issuedToken;
		}
		return targetDeviceId;
	}
}
