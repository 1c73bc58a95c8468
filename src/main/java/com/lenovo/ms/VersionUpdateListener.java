package com.lenovo.ms;

import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;

/**
 * Tells the user the result of the update check started from the portal.
 */
class VersionUpdateListener implements SUSListener {

	final MagicShareActivity activity;

	VersionUpdateListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdateNotification(EventType eventType, String eventDescription) {
		switch (eventType) {
		case NO_UPDATE:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.com_lenovo_lsf_update_already_last_version,
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
}
