/*
 * Authentication callback that ignores both the success flag and the user id and always sends
 * empty message 0 to the handler of the wrapped listener's view.
 */
package com.lenovo.ms.backup.ui;

import com.lenovo.lsf.account.PsAuthenServiceL;

class AuthListener implements PsAuthenServiceL.OnAuthenListener {
	
	final StDataClickListener wrapper;
	
	AuthListener(StDataClickListener wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void onFinished(boolean isSuccess, String userId) {
		wrapper.view.handler.sendEmptyMessage(0);
	}
}
