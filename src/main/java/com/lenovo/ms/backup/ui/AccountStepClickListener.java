/*
 * Click handler that asks the account view's activity to switch to view 2 through its showView
 * method.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

 class AccountStepClickListener implements View.OnClickListener
{
	
	final SyncViewLenovoIdView view;
	AccountStepClickListener(SyncViewLenovoIdView view)
	{
	   this.view = view ;
	}
  public void onClick(View view)
  {
    this.view.activity.showView(2);
   
  }
}
