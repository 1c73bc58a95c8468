/*
 * Click handler for the account view that opens SyncSettingActivity by an explicit intent started
 * from the view's own activity.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

 class AccountSettingClickListener implements View.OnClickListener
{
	final SyncViewLenovoIdView view;
	AccountSettingClickListener(SyncViewLenovoIdView view)
	{
		 this.view = view ;
	}
  public void onClick(View v)
  {
    Intent intent = new Intent();
    intent.setClass(this.view.activity, SyncSettingActivity.class);
    this.view.activity.startActivity(intent);
  }
}
