package com.lenovo.lsf.account;

import android.content.Context;

/**
 * Tells PsLoginActivity whether the one-key registration data may be fetched ahead of the user's
 * tap. Nothing in this build prepares that data early, so the answer is always no.
 */
class PsEnvChangeUtil {
	private static PsEnvChangeUtil instance;

	private PsEnvChangeUtil() {
	}

	static synchronized PsEnvChangeUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PsEnvChangeUtil();
		}
		return instance;
	}

	boolean isOnkeyPre() {
		return false;
	}
}
