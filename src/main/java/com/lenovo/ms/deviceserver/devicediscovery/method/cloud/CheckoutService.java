/*
 * Keeps a cloud service token fresh and posts checkout requests with it. onCreate builds a
 * CheckoutHandler, then starts a TokenFetchThread. That thread and the two timer tasks report back
 * only by posting messages to the handler, whose codes store the token (1), start the three-hour
 * token timer (2), start the two-minute retry timer (3) or start another fetch (4). The outer
 * token field is written only when message 1 is handled, and it is read when a CHECKOUT intent
 * arrives. Starting either timer cancels the other, so at most one of them runs.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

import java.util.Timer;
import java.util.TimerTask;

public class CheckoutService extends Service {

	/**
	 * Null until the first successful fetch; a checkout started while it is null makes
	 * CloudApi.checkout return false without sending a request.
	 */
	String token = null;
	Handler handler = null;
	private Timer retryTimer = null;
	private TimerTask retryTask = null;
	private Timer tokenTimer = null;
	private TimerTask tokenTask = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The handler must exist before the fetch thread starts, because the thread posts to it.
		initHandler();
		new TokenFetchThread().start();
	}

	@Override
	public void onDestroy() {
		if (this.retryTimer != null) {
			this.retryTimer.cancel();
			this.retryTimer = null;
		}
		if (this.tokenTimer != null) {
			this.tokenTimer.cancel();
			this.tokenTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			if ("com.lenovo.leos.dc.devicediscover.CHECKOUT".equals(intent
					.getAction())) {
				CheckoutThread ct = new CheckoutThread();
				// The token is copied into the thread now, so a refresh that lands during the
				// checkout does not change the request.
				ct.setToken(token);
				ct.start();
			}
			else if ("com.lenovo.leos.dc.devicediscover.FETCHTOKEN".equals(intent
					.getAction())) {
				fetchToken();
			}
		}

		return START_NOT_STICKY;
	}

	class TokenFetchThread extends Thread {
		private String token = null;

		@Override
		public void run() {
			// try token 10 times
			for (int i = 0; i < 10; i++) {
				token = DeviceUtility.getServiceToken(CheckoutService.this, true);

				if (token != null) {
					Message msg = handler.obtainMessage(1);
					msg.obj = token;
					handler.sendMessage(msg);
					return;
				}

				// wait 1s, 2s, 3s ... between tries
				try {
					// Sleeps (i + 1) seconds after each failed try, the tenth included, so ten
					// failures wait 1 + 2 + ... + 10 = 55 s before the network check.
					sleep((i + 1) * 1000);
				} catch (InterruptedException e) {
				}
			}

			// get token failed
			if ( !DeviceUtility.isNetworkReady(CheckoutService.this)) {
				return;
			}

			// If no token was ever received, message 2 starts the three-hour timer; if a token is
			// held, message 3 starts the two-minute retry timer. Both timers fire their first
			// fetch at once.
			if (CheckoutService.this.token == null) {
				// try try try
				Message retryMsg = handler.obtainMessage(2);
				handler.sendMessage(retryMsg);
			}
			else {
				//use old token, try delay try
				Message retryMsg = handler.obtainMessage(3);
				handler.sendMessage(retryMsg);
			}
		}
	}

	class CheckoutThread extends Thread {
		private String token;

		public void setToken(String token) {
			this.token = token;
		}

		@Override
		public void run() {
			String pid = DeviceUtility.getDefaultNetType(CheckoutService.this);

			// try at most twice
			boolean result = CloudApi.checkout(CheckoutService.this, pid, token);
			// At most two attempts, 2 s apart; the second result is not checked.
			if (!result) {
				// retry once
				try {
					sleep(2000);
				} catch (InterruptedException e) {
				}

				CloudApi.checkout(CheckoutService.this, pid, token);
			}
		}
	}

	final void fetchToken() {
		new TokenFetchThread().start();
	}

	final void startTokenTimer() {
		// The null check makes repeat calls no-ops while the timer runs, so a failed fetch started
		// by this timer's own task does not restart it.
		if (tokenTimer == null) {
			// 3小时
			tokenTimer = new Timer();
			
			if (this.retryTimer != null) {
				this.retryTimer.cancel();
				this.retryTimer = null;
			}
			
			this.tokenTask = new TokenFetchTask(CheckoutService.this);
			
			// 3 * 60 * 60 * 1000 = 10,800,000 ms; each run posts message 4, which starts a new
			// fetch thread.
			tokenTimer.schedule(tokenTask, 0, 3 * 60 * 60 * 1000);
		}
	}

	final void startRetryTimer() {
		if (retryTimer == null) {
			// retry every 120s
			retryTimer = new Timer();
			
			if (this.tokenTimer != null) {
				this.tokenTimer.cancel();
				this.tokenTimer = null;
			}
			
			this.retryTask = new TokenRetryTask(CheckoutService.this);
			// 2 * 60 * 1000 = 120,000 ms, with the first run immediate.
			retryTimer.schedule(retryTask, 0, 2 * 60 * 1000);
		}
	}

	private void initHandler() {
		this.handler = new CheckoutHandler(this);
	}

}
