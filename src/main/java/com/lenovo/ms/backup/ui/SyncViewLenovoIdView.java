/*
 * Account screen, view type 0. The constructor binds the login, scan and setting buttons and the
 * title, id and prompt texts, runs refresh once to match login status, then attaches click
 * listeners. showView calls refresh again when type 0 is requested while already shown, so the
 * screen follows login changes without being rebuilt. release drops the activity and button
 * references and clears running.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncViewLenovoIdView extends SyncViewBaseView {

	private Button loginButton = null;
	private Button scanButton = null;
	private ImageButton settingButton = null;
	private TextView ussTitleView = null;
	private TextView lenovoIdView = null;
	private TextView loginPromptView = null;
	private TextView notLoginPromptView = null;
	boolean running = true;

	Handler handler = new LenovoIdHandler(this);

	public SyncViewLenovoIdView(Context activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseView = inflater.inflate(
				R.layout.autosync_sync_activity_lenovoid_view, null);

		this.addView(baseView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		loginButton = (Button) findViewById(R.id.login_uss);
		scanButton = (Button) findViewById(R.id.scan_device);
		settingButton = (ImageButton) findViewById(R.id.setting_button);
		ussTitleView = (TextView) findViewById(R.id.uss_title);
		lenovoIdView = (TextView) findViewById(R.id.lenovo_id);
		loginPromptView = (TextView) findViewById(R.id.lenovo_uss_login_prompt_info);
		notLoginPromptView = (TextView) findViewById(R.id.lenovo_uss_not_login_prompt_info);

		// Runs before the listeners are attached, so the first visible state already matches login
		// status.
		refresh();

		lenovoIdView.setOnClickListener(new LenovoIdClickListener(this));
		settingButton.setOnClickListener(new AccountSettingClickListener(this));

		loginButton.setOnClickListener(new StDataClickListener(this));
		scanButton.setOnClickListener(new AccountStepClickListener(this));
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public void onDeviceChanged(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceRemoved(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceAdded(MagicDevice targetDevice) {

	}

	@Override
	public void refresh() {
		// Logged in: the login button is hidden but keeps its space (INVISIBLE), the logged-out
		// prompt is removed (GONE), and scan, title and id are shown with the account user name.
		if (isLoggedIn()) {
			loginButton.setVisibility(View.INVISIBLE);
			loginPromptView.setVisibility(View.VISIBLE);
			notLoginPromptView.setVisibility(View.GONE);
			scanButton.setVisibility(View.VISIBLE);
			ussTitleView.setVisibility(View.VISIBLE);
			lenovoIdView.setVisibility(View.VISIBLE);
			String userName = PsAuthenServiceL.getUserName(activity);
			lenovoIdView.setText(userName);
		} else {
			// Logged out is the reverse, except that scan, title and id become INVISIBLE and keep
			// their layout space while the logged-in prompt is GONE.
			loginButton.setVisibility(View.VISIBLE);
			loginPromptView.setVisibility(View.GONE);
			notLoginPromptView.setVisibility(View.VISIBLE);
			scanButton.setVisibility(View.INVISIBLE);
			ussTitleView.setVisibility(View.INVISIBLE);
			lenovoIdView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void release() {
		activity = null;
		loginButton = null;
		scanButton = null;
		settingButton = null;
		running = false;
	}

	public boolean isLoggedIn() {
		return 2 == PsAuthenServiceL
				.getStatus(activity);
	}
}
