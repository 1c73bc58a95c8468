/*
 * Base activity that requires an account login: ensureLogin starts authentication once, and if a
 * later call still finds no login it shows a notice and closes the activity; onFinished records a
 * successful result.
 */
package com.lenovo.ms;

import android.app.Activity;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.account.AccountHelper;

public abstract class AbstractMagicShareActivity extends Activity implements PsAuthenServiceL.OnAuthenListener {
	private boolean loggedIn = false;
	/**
	 * Counts authentication launches and stays at zero or one, since ensureLogin increments it
	 * only in the branch where it is still zero.
	 */
	private int loginAttempts = 0;

	protected void ensureLogin(boolean loginAndStart) {
		super.onStart();
		if (!loginAndStart || !shouldCheckLogin()) return;
		
		if (AccountHelper.isLoggedIn(this)) {
			loggedIn = true;
		} else if (loginAttempts == 0) {
			loginAttempts++;
			Toast.makeText(this, getString(R.string.login_lenovo_account) , Toast.LENGTH_SHORT).show();
			AccountHelper.startAuthen(this, this);
		} else {
			Toast.makeText(this, getString(R.string.re_login_lenovo_account) , Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	protected boolean isLoggedIn() {
		return loggedIn || AccountHelper.isLoggedIn(this);
	}


	@Override
	public void onFinished(boolean success, String info) {
		if (success) loggedIn = true;
	}
	
	protected boolean shouldCheckLogin() {
		return true;
	}
}
