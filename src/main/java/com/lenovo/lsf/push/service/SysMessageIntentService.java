/*
 * Opens the target of a system notification on the IntentService worker thread. It rebuilds an
 * intent from the intenturi extra, records a click for the messagefbid, then starts an activity,
 * starts a service or sends a broadcast, depending on the eventtype extra. Intents whose
 * packageName extra does not match this app, or whose action differs, are ignored.
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;

import java.net.URISyntaxException;

public class SysMessageIntentService extends IntentService {
	public static final String ACTION_SYS_NOTIFICATION = "com.lenovo.leos.push.intent.SYS_NOTIFICATION";
	
	/**
	 * Makes the same choice between an explicit and an action-only intent as
	 * PushService.newIntent, targeting this class.
	 */
	public static Intent newIntent(Context from, String action) {
		Intent intent = null;
		if (PushReceiverAware.isSelfEqual(from, "com.lenovo.lsf.device")) {
			intent = new Intent(action, null, from, SysMessageIntentService.class);
		} else {
			intent = new Intent(action);
		}
		return intent;
	}

	public SysMessageIntentService() {
		super("SysMessageIntentService");
	}

	public SysMessageIntentService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent!=null){
			String action = intent.getAction();
			String packageName = intent.getStringExtra("packageName");
			if (getPackageName().equals(packageName) && action.equals(ACTION_SYS_NOTIFICATION)) {
				String uri = intent.getStringExtra("intenturi");
				String type = intent.getStringExtra("eventtype");
				String fbid = intent.getStringExtra("messagefbid");
				try {
					// URI_INTENT_SCHEME parses an intent: URI. A malformed string throws
					// URISyntaxException, which is only printed, so no click is recorded and
					// nothing is launched.
					Intent i = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
					i.putExtra("messagefbid", fbid);
					
					//send message stat
					FeedBackDataImpl feedBackDataImpl = FeedBackDataImpl.getInstance(this);
					// The click is recorded before the launch, so it is counted even if the launch
					// then throws.
					feedBackDataImpl.clickMessages(fbid);

					// Any eventtype other than these three launches nothing after the click is
					// recorded.
					if ("Activity".equals(type)) {
						// NEW_TASK is required when startActivity is called from a service
						// context; CLEAR_TOP brings an existing instance of the activity forward
						// and closes the activities above it.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else if ("Service".equals(type)) {
						startService(i);
					} else if ("Broadcast".equals(type)) {
						sendBroadcast(i);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
