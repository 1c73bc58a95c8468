/*
 * Click listener that dismisses the layout's refuse dialog for any button; the button index is
 * never read.
 */
package com.android.gallery3d.gadget;

import android.content.DialogInterface;

class BaseDeviceListDismissListener implements DialogInterface.OnClickListener {
	
	final BaseDeviceListLayout layout;
	
	BaseDeviceListDismissListener(BaseDeviceListLayout layout) {
		this.layout = layout;
	}

	public void onClick(DialogInterface dialog, int which) {
		layout.refuseDialog.dismiss();
	}

}
