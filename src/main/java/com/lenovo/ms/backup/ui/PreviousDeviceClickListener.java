/*
 * Moves the device gallery one item back unless the first device is selected, then refreshes the
 * navigation buttons. At index 0 the selection stays where it is.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

class PreviousDeviceClickListener implements View.OnClickListener{
    final SyncViewSelectDeviceView view;
    PreviousDeviceClickListener(SyncViewSelectDeviceView view)
    {
    	this.view = view;
    }
    public void onClick(View v) {
		this.view.selectedIndex = this.view.deviceFlow
				.getSelectedItemPosition();
		if (this.view.selectedIndex != 0)
			this.view.deviceFlow.setSelection(-1 + this.view.selectedIndex);
		this.view.updateNavButtons();
	}

}
