/*
 * Dialog cancel listener that calls finish on the ViewImage it was built with whenever the dialog
 * is cancelled.
 */
package com.lenovo.ms.player.photo;

import android.content.DialogInterface;

class ViewImageCancelListener implements android.content.DialogInterface.OnCancelListener {
	final ViewImage viewImage;

	ViewImageCancelListener(ViewImage viewimage) {
		super();
		viewImage = viewimage;
	}

	@Override
	public void onCancel(DialogInterface di) {
		viewImage.finish();
	}
}
