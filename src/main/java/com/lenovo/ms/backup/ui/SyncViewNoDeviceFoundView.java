/*
 * Screen for view type 4, shown when no device is found. The constructor shows the account user
 * name, attaches NoDeviceSettingsListener to that name and NoDeviceRetryListener to the scan
 * button. onDeviceAdded posts message 0 to NoDeviceHandler only when the server manager reports
 * the added device as an available PC device.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncViewNoDeviceFoundView extends SyncViewBaseView {
	private Button scanButton = null;
	private TextView lenovoIdView = null;

	Handler handler = new NoDeviceHandler(this);

	public SyncViewNoDeviceFoundView(Context activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseView = inflater.inflate(
				R.layout.autosync_sync_activity_no_device_found_view, null);

		this.addView(baseView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		scanButton = (Button) findViewById(R.id.scan_device);
		lenovoIdView = (TextView) findViewById(R.id.lenovo_id);
		// Read once at construction; refresh is empty, so the name stays as it was when the view
		// was built.
		String accountName = PsAuthenServiceL.getUserName(this.activity);
		lenovoIdView.setText(accountName);

		lenovoIdView.setOnClickListener(new NoDeviceSettingsListener(this));

		scanButton.setOnClickListener(new NoDeviceRetryListener(this));
	}

	@Override
	public int getViewType() {
		return 4;
	}

	@Override
	public void onDeviceChanged(MagicDevice targetDevice) {
	}

	@Override
	public void onDeviceRemoved(MagicDevice targetDevice) {
	}

	@Override
	public void onDeviceAdded(MagicDevice targetDevice) {
		// Other added devices, and all changed or removed events, are ignored.
		if (MagicShareServerManager.getInstance().isPcDeviceAvailable(
				targetDevice)) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void release() {
		// Clears only the scan button reference; the handler and the id text view stay referenced.
		scanButton = null;
	}
}
