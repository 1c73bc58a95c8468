/*
 * Applies the stored wakeup choice when confirm is pressed, then closes the screen. It reads the
 * preference (default true) rather than the radio state, relying on WakeupRadioListener having
 * committed every change.
 */
package com.lenovo.ms;

import android.content.Context;
import android.view.View;

class WakeupConfirmClickListener implements View.OnClickListener {

	final WakeupConfirmActivity activity;

	WakeupConfirmClickListener(WakeupConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Boolean isReceiveWakeup = activity.getSharedPreferences(
				"whether_wakeup_setting",
				Context.MODE_PRIVATE).getBoolean("wakeup", true);
		activity.applyWakeupSetting(isReceiveWakeup);
		activity.finish();
	}

}
