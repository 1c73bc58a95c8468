/*
 * Moves the device gallery one item forward unless the last device is already selected, then
 * refreshes the navigation buttons. With 3 devices, index 2 stays put.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

class NextDeviceClickListener  implements View.OnClickListener{

	final SyncViewSelectDeviceView view;
	NextDeviceClickListener(SyncViewSelectDeviceView view)
	{
		this.view = view;
	}
	public void onClick(View v) {
		this.view.selectedIndex = this.view.deviceFlow
				.getSelectedItemPosition();
		if (this.view.selectedIndex < (this.view.devices.size() - 1))
			this.view.deviceFlow
					.setSelection(1 + this.view.selectedIndex);
		this.view.updateNavButtons();
	}
}
