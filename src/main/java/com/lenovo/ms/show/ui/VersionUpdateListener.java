/*
 * Listener that SusHandler registers with SUS; every event type falls to the default branch and
 * returns, so notifications have no effect.
 */
package com.lenovo.ms.show.ui;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;

class VersionUpdateListener implements SUSListener {
	
	final MagicShowTabActivity.SusHandler handler;
	
	VersionUpdateListener(MagicShowTabActivity.SusHandler susHandler) {
		
		handler = susHandler;
	}

	@Override
	public void onUpdateNotification(EventType eventType, String eventDescription) {
		switch (eventType) {
		default:
			return;
		}

	}

}
