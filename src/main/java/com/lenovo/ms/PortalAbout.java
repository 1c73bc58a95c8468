/*
 * Shows the about screen with this app's version name, read from the package manager and formatted
 * into the anyplay_about_version string. The three buttons are registered with the shared onClick.
 */
package com.lenovo.ms;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.reaper.sdk.ReaperActivity;

public class PortalAbout extends ReaperActivity implements View.OnClickListener {

	private Button secretButton;

	private Button helpButton;

	private Button connectButton;

	private String versionName = "";

	private TextView versionText;

	private void initViews() {
		secretButton = (Button) findViewById(R.id.secret);
		helpButton = (Button) findViewById(R.id.help);
		connectButton = (Button) findViewById(R.id.connect_us);
		secretButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secret:
			break;
		case R.id.help:
			break;
		case R.id.connect_us:
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_about);
		initViews();
		versionText = (TextView) findViewById(R.id.anyplay_soft_version);
		// If the lookup fails, the stack trace is printed and versionName keeps its empty default,
		// so the text still shows with an empty version.
		try {
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(getString(R.string.anyplay_about_version,
				versionName));
	}
}
