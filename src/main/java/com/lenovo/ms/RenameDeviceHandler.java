package com.lenovo.ms;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lenovo.leos.dc.portal.R;

/**
 * The menu's rename entry: a dialog with the current device name to edit.
 */
class RenameDeviceHandler {

	final MagicShareActivity activity;

	RenameDeviceHandler(MagicShareActivity activity) {
		this.activity = activity;
	}

	void show() {
		View view = View.inflate(activity, R.layout.rename_device, null);
		EditText nameInput = (EditText) view.findViewById(R.id.device_name_input);
		nameInput.setText(activity.getDeviceName());
		new AlertDialog.Builder(activity)
				.setTitle(R.string.device_name_title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DeviceNameListener(this, nameInput))
				.setNegativeButton(android.R.string.cancel, new CancelListener(this))
				.show();
	}
}
