/*
 * Click handler on the sync-finished view that opens SyncSettingActivity with an explicit intent
 * started from the view's activity.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class FinishedSettingClickListener implements View.OnClickListener{

	final SyncViewSyncFinishedView view;
	FinishedSettingClickListener(SyncViewSyncFinishedView view)
	{
	   this.view = view;
	}
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this.view.activity, SyncSettingActivity.class);
		this.view.activity.startActivity(intent);
	}
}
