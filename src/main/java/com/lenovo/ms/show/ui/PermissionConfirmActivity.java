/*
 * Asks the user whether the device whose id arrives in the deviceid extra may proceed;
 * ShareReceiver starts this activity. Each button starts a background task that calls the player
 * and posts a result code to resultHandler, which releases the player and may show a toast. Left
 * untouched, the prompt closes itself ten seconds after setup, and onDestroy then releases the
 * player. The awaitingResult flag decides which of the two paths does the release.
 */
package com.lenovo.ms.show.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.ServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionConfirmActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Built during construction on the main thread, so messages from the worker threads are
	 * handled on the main looper.
	 */
	final Handler resultHandler = new PermissionResultHandler(this);
	private boolean awaitingResult = true;
	private Timer timer = null;
	ServiceManager player = null;

	private String deviceId = null;

	private void setupViews() {
		((Button) findViewById(R.id.once)).setOnClickListener(this);
		((Button) findViewById(R.id.persistent)).setOnClickListener(this);
		((Button) findViewById(R.id.no)).setOnClickListener(this);

		TextView requestTxv = (TextView) findViewById(R.id.deviceIdText);
		MagicDevice device = DeviceRegistry.getInstance().getDevice(deviceId,
				null);
		// Falls back to the raw device id when the registry has no such device or the device's
		// name is null or empty.
		if (device != null) {
			if (device.getName() != null && !device.getName().equals("")) {
				requestTxv
						.setText(getString(R.string.mshow_permission_request,
								device.getName()));
			} else {
				requestTxv.setText(getString(R.string.mshow_permission_request,
						deviceId));
			}
		} else {
			requestTxv.setText(getString(R.string.mshow_permission_request,
					deviceId));
		}
	}

	public void showToast(int str) {
		Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onClick(View v) {
		// one answer per request: the first tap's task releases the player
		if (!awaitingResult) {
			return;
		}
		// Every button sends the same request built from deviceId; only the chosen task class and
		// its getUrl argument differ.
		PlayerMessage msg = new PlayerMessage(2, 2, deviceId);
		switch (v.getId()) {
		case R.id.once:
			awaitingResult = false;
			new Thread(new OneTimeGrantTask(this, msg)).start();
			break;
		case R.id.persistent:
			awaitingResult = false;
			new Thread(new PersistentGrantTask(this, msg)).start();
			break;
		case R.id.no:
			awaitingResult = false;
			new Thread(new DenyTask(this, msg)).start();
			break;
		default:
			break;
		}
		// The prompt closes on any click; for a view id not listed, awaitingResult stays true and
		// onDestroy releases the player.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the bundle checks, so even the early finish paths leave a player for
		// onDestroy to release.
		player = new ServiceManager(this, 2);
		Log.i("MagicShare",
				getClass().getName() + " " + "acquire magic app");		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.permissionconfirm);

		View persistentBtn = findViewById(R.id.persistent);
		// The persistent button is hidden, so only once and no can be tapped.
		persistentBtn.setVisibility(View.GONE);

		Bundle bdl = getIntent().getExtras();
		// Without extras or a non-empty device id there is nothing to ask about, so the activity
		// closes and no timer is scheduled.
		if (bdl == null) {
			finish();
		} else {
			deviceId = bdl.getString("deviceid");
			if (TextUtils.isEmpty(deviceId)) {
				finish();
			} else {
				setupViews();

				TimerTask task = new FinishTimerTask(this);
				timer = new Timer();
				// Schedules FinishTimerTask once, 10 * 1000 ms, which is ten seconds after the
				// prompt is shown; onDestroy cancels the timer so a pending finish is dropped.
				timer.schedule(task, 10 * 1000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// after a tap the grant task still uses the player; its result releases it
		if (awaitingResult) {
			if (player != null) {
				player.release();
			}
			resultHandler.sendEmptyMessage(3);
		}
		if (timer != null) {
			timer.cancel();
		}
		Log.i("MagicShare",
				getClass().getName() + " " + "released magic app");
		super.onDestroy();
	}

}
