/*
 * Shows the main layout and resolves the address for one service id on a background thread, so the
 * lookup fills the address cache without blocking the UI thread.
 */
package com.lenovo.lsf.lds;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.leos.dc.portal.R;

public class DispatchActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		new Thread() {
			@Override
			public void run() {
				ServerAddressManager.getServerAddress(DispatchActivity.this, "rpsb001");
			}
		}.start();
	}
	
}
