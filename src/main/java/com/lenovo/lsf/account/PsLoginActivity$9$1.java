/*
 * UI-thread runnable that shows a downloaded verify image, or an error on the register page if
 * none arrived, then hides the title progress spinner.
 */
package com.lenovo.lsf.account;

import android.graphics.drawable.Drawable;

class PsLoginActivity$9$1 implements Runnable {
	final PsLoginActivity$9 thread;
	final Drawable pic;

	PsLoginActivity$9$1(PsLoginActivity$9 thread, Drawable pic) {
		this.thread = thread;
		this.pic = pic;
	}

	public void run() {
		// A null drawable means the image could not be loaded. The error text is shown only while
		// isRegistPage is true.
		if (pic != null) {
			thread.activity.VerifyImage.setImageDrawable(pic);
			thread.activity.VerifyImage.invalidate();
		} else {
			if (thread.activity.isRegistPage) {
				thread.activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_register_error6"));
			}
		}
		// The spinner is hidden on both paths, so a failed load never leaves it running.
		thread.activity.setProgressBarIndeterminateVisibility(false);					
	}
}
