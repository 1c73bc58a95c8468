package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

 class AccountSettingClickListener implements View.OnClickListener
{
	final SyncViewLenovoIdView view;
	AccountSettingClickListener(SyncViewLenovoIdView paramSyncViewLenovoIdView)
	{
		 this.view = paramSyncViewLenovoIdView ;
	}
  /**
   * Opens SyncSettingActivity without an action, unlike the "setting_device_activity" launch in
   * ConnectingHandler.
   */
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this.view.activity, SyncSettingActivity.class);
    this.view.activity.startActivity(localIntent);
  }
}
