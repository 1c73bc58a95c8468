/*
 * Stores the wakeup choice as soon as the radio selection changes, writing true or false under
 * wakeup in whether_wakeup_setting.
 */
package com.lenovo.ms;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.lenovo.leos.dc.portal.R;

class WakeupRadioListener implements RadioGroup.OnCheckedChangeListener {

	final WakeupConfirmActivity activity;

	WakeupRadioListener(WakeupConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.whether_to_receive) {
			SharedPreferences preference = activity.getSharedPreferences(
					"whether_wakeup_setting",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor e = preference.edit();
			// commit writes synchronously, so confirm reads the new value right away; any id other
			// than the two options writes nothing.
			if (checkedId == R.id.receive_wakeup_message) {
				e.putBoolean("wakeup", true);
				e.commit();
			} else if (checkedId == R.id.not_receive_wakeup_message) {
				e.putBoolean("wakeup", false);
				e.commit();
			}
		}
	}

}
