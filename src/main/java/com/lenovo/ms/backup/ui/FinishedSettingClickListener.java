package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens SyncSettingActivity, with no action set, from the sync-finished view.
 */
class FinishedSettingClickListener implements View.OnClickListener{

	final SyncViewSyncFinishedView view;
	FinishedSettingClickListener(SyncViewSyncFinishedView paramSyncViewSyncFinishedView)
	{
	   this.view = paramSyncViewSyncFinishedView;
	}
	public void onClick(View view) {
		Intent localIntent = new Intent();
		localIntent.setClass(this.view.activity, SyncSettingActivity.class);
		this.view.activity.startActivity(localIntent);
	}
}
