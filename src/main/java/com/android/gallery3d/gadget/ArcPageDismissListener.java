package com.android.gallery3d.gadget;

import android.content.DialogInterface;

class ArcPageDismissListener implements DialogInterface.OnClickListener {

	final ArcPage page;

	ArcPageDismissListener(ArcPage page) {
		this.page = page;
	}

	/**
	 * Dismisses the page's failure dialog whatever button was pressed; which is ignored.
	 */
	public void onClick(DialogInterface dlg, int which) {
		page.failDialog.dismiss();
	}

}
