/*
 * On dialog cancel, asks the layout's device finder, when one exists, to cancel the work it is
 * doing for that layout.
 */
package com.android.gallery3d.gadget;

import android.content.DialogInterface;

class BaseDeviceListCancelListener implements DialogInterface.OnCancelListener {
	
	final BaseDeviceListLayout layout;
	
	BaseDeviceListCancelListener(BaseDeviceListLayout layout) {
		this.layout = layout;
	}

	public void onCancel(DialogInterface dialog) {
		if(layout.deviceFinder!=null){
			layout.deviceFinder.cancel(layout);
		}
	}

}
