package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;

class SelectDeviceConfirmClickListener implements View.OnClickListener{
    final SyncViewSelectDeviceView view;
    SelectDeviceConfirmClickListener(SyncViewSelectDeviceView view)
    {
    	this.view = view;
    }
    /**
     * Makes the selected entry the current device and moves to step 6. Nothing happens while the
     * flow or list is missing, or when the selection is past the end of the list.
     */
    public void onClick(View v) {
		try {
			if ((this.view.deviceFlow != null) && (this.view.devices != null)) {
				int i = this.view.deviceFlow.getSelectedItemPosition();
				if (i < this.view.devices.size()) {
					SyncDeviceManager.getInstance().setCurrentDevice(
							(MagicDevice) this.view.devices.get(i));
					this.view.activity.showView(6);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
