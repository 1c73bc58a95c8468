/*
 * Confirms the device highlighted in the gallery. If both the gallery and the device list exist
 * and the position is inside the list, that device becomes the current device and view 6 is shown;
 * exceptions are printed and ignored.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;

class SelectDeviceConfirmClickListener implements View.OnClickListener{
    final SyncViewSelectDeviceView view;
    SelectDeviceConfirmClickListener(SyncViewSelectDeviceView view)
    {
    	this.view = view;
    }
    public void onClick(View v) {
		try {
			if ((this.view.deviceFlow != null) && (this.view.devices != null)) {
				int position = this.view.deviceFlow.getSelectedItemPosition();
				if (position < this.view.devices.size()) {
					SyncDeviceManager.getInstance().setCurrentDevice(
							this.view.devices.get(position));
					this.view.activity.showView(6);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
