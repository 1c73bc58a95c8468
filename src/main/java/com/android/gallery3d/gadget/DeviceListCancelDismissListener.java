/*
 * Cancel listener that dismisses the layout's refuse dialog, so backing out closes it just as a
 * button press does.
 */
package com.android.gallery3d.gadget;

import android.content.DialogInterface;

class DeviceListCancelDismissListener implements DialogInterface.OnCancelListener {

	final BaseDeviceListLayout layout;

	DeviceListCancelDismissListener(BaseDeviceListLayout layout) {
		this.layout = layout;
	}

	public void onCancel(DialogInterface dialog) {
		layout.refuseDialog.dismiss();
	}

}
