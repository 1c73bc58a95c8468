package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.receiver.PushReceiverAware;

/**
 * Registers and unregisters SIDs and renews their push tickets, one request at a time.
 */
public class TicketIntentService extends IntentService {
	public static final String ACTION_REGISTER = "com.lenovo.lsf.intent.REGISTER_SERVICE";
	public static final String ACTION_UNREGISTER = "com.lenovo.lsf.intent.UNREGISTER_SERVICE";
	public static final String ACTION_PACKAGE_REMOVED = "com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE";
	public static final String ACTION_INTERNAL_UPDATE_PT = "com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE";

	public static Intent newIntent(Context from, String action) {
		Intent intent = null;
		if (PushReceiverAware.isSelfEqual(from, "com.lenovo.lsf.device")) {
			intent = new Intent(action, null, from, TicketIntentService.class);
		} else {
			intent = new Intent(action);
		}
		return intent;
	}

	public TicketIntentService() {
		super("TicketIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !getPackageName().equals(intent.getStringExtra("packageName"))) {
			return;
		}
		String action = intent.getAction();
		PushLog.log(this, LEVEL.INFO, "TicketIntentService.onHandleIntent", "action:" + action);
		IPushTicket pushTicket = PushTicketFactory.getPushTicketImpl(this);
		if (ACTION_REGISTER.equals(action)) {
			pushTicket.register(intent.getStringExtra("sid"), intent.getStringExtra("pkg"),
					intent.getStringExtra("receiver"));
		} else if (ACTION_UNREGISTER.equals(action)) {
			pushTicket.unregister(intent.getStringExtra("sid"), null);
		} else if (ACTION_PACKAGE_REMOVED.equals(action)) {
			pushTicket.unregister(null, intent.getStringExtra("pkg"));
		} else if (ACTION_INTERNAL_UPDATE_PT.equals(action)) {
			pushTicket.updatePT();
		}
	}

}
