/*
 * Click handler that requests ST data through PsAuthenServiceL for the view's activity, passing an
 * AuthListener built on this listener.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.lsf.account.PsAuthenServiceL;

 class StDataClickListener implements View.OnClickListener
{

	final  SyncViewLenovoIdView view;
	StDataClickListener(SyncViewLenovoIdView view)
	{
	 this.view = view ;
	}
  public void onClick(View v)
  {
    PsAuthenServiceL.getStData(this.view.activity, "realm.service.example", 
        new AuthListener(this), true);
  }
}
