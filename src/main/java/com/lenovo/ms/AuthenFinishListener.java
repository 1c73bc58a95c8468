package com.lenovo.ms;

import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * Result of the sign-in that follows the guide; the portal's set-up runs on its next resume.
 */
class AuthenFinishListener implements PsAuthenServiceL.OnAuthenListener {

	final MagicShareActivity activity;

	AuthenFinishListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished(boolean success, String info) {
		activity.onFinished(success, info);
	}
}
