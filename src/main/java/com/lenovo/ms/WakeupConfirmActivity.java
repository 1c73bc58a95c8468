/*
 * Lets the user choose whether to receive wakeup messages. The radio group shows the choice and
 * stores it in whether_wakeup_setting, and confirm applies the stored value to two ServiceManager
 * helpers, created with ids 1 and 3, before closing. Both helpers are released in onDestroy.
 */
package com.lenovo.ms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.devices.ServiceManager;

public class WakeupConfirmActivity extends Activity {

	private ServiceManager secondaryWakeupHelper = null;

	private ServiceManager wakeupHelper = null;

	/**
	 * true calls unregister() and false calls destroy() on each helper that exists; the null
	 * checks cover calls made before onCreate has built the helpers.
	 */
	final void applyWakeupSetting(boolean isReceiveWakeup) {
		if (isReceiveWakeup) {
			if (wakeupHelper != null) {
				wakeupHelper.unregister();
			}
			if (secondaryWakeupHelper != null) {
				secondaryWakeupHelper.unregister();
			}
		} else {
			if (wakeupHelper != null) {
				wakeupHelper.destroy();
			}
			if (secondaryWakeupHelper != null) {
				secondaryWakeupHelper.destroy();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wakeupconfirm);
		wakeupHelper = new ServiceManager(getApplicationContext(), 1);
		secondaryWakeupHelper = new ServiceManager(getApplicationContext(), 3);
		RadioGroup confirmSelect = (RadioGroup) findViewById(R.id.whether_to_receive);
		Button confirm = (Button) findViewById(R.id.confirm);
		// The listener is attached before check(), so the initial selection can fire it and write
		// back the same stored value.
		confirmSelect.setOnCheckedChangeListener(new WakeupRadioListener(this));
		Boolean isReceiveWakeup = this.getSharedPreferences(
				"whether_wakeup_setting", MODE_PRIVATE)
				.getBoolean("wakeup", true);
		confirmSelect.check(isReceiveWakeup ? R.id.receive_wakeup_message
				: R.id.not_receive_wakeup_message);
		confirm.setOnClickListener(new WakeupConfirmClickListener(this));
	}

	@Override
	protected void onDestroy() {
		if (wakeupHelper != null) {
			wakeupHelper.release();
		}
		if (secondaryWakeupHelper != null) {
			secondaryWakeupHelper.release();
		}
		super.onDestroy();
	}

}
