/*
 * Background thread that runs one-key registration. It waits for any pre-start lookup to finish
 * and loads the registration data if none is cached. It sends the registration messages and arms a
 * 90-second timeout on the handler. It then polls the server once a second until a result, an
 * error or the timeout arrives. Success is passed to mHandler as message 2 with the credentials;
 * every failure path closes the progress dialog and shows dialog 11.
 */
package com.lenovo.lsf.account;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class PsLoginActivity$4 extends Thread {
	final PsLoginActivity activity;

	PsLoginActivity$4 (PsLoginActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			Log.d("PsLoginActivity", " startOneKeyRegisterProgress: oneKeyInfo == " + activity.oneKeyInfo);
			/* Wait as long as the one key pre-start is running */
			while ( activity.OnkeyPreStart) {
				if (activity.oneKeyInfo == null) {
					sleep(1000);
				}
			}
			if (activity.oneKeyInfo == null) {
				activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity.getApplicationContext());
			}
			
			// An empty send body or an empty number list means the key values could not be
			// obtained. Both error branches below show the same dialog 11.
			if (activity.oneKeyInfo.getSendBody().equals("") || activity.oneKeyInfo.getNumberSendList().size() <= 0) {
				/* Failed to get key values */
				final String str = activity.oneKeyInfo.getErrorMessage();
				Log.d("PsLoginActivity", "One Key Login: get key value from server error!--" + str);
				if ("USS-0190".equals(str)) {
					activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.processDialog.dismiss();
								activity.showDialog(11);
							}
						});
				} else {
					activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.processDialog.dismiss();
								activity.showDialog(11);
							}
						});
				}
			} else {
				/* Send message, then check the register status every second */
				ToolUtil.sendMessage(activity, activity.oneKeyInfo.getSendBody(), activity.oneKeyInfo.getNumberSendList());
				// Handler message 1 fires after 90 000 ms. isTimeout is cleared only after it is
				// scheduled, and the loop below ends when that flag turns true.
				activity.sendMessageDelayed(1, 90000L);
				activity.isTimeout = false;
				while (true) {
					if (activity.isTimeout) {
						activity.processDialog.dismiss();
						break;
					}

					sleep(1000);
					// The query token is read from ToolUtil's own oneKeyInfo, not the activity's
					// copy.
					String inf = ToolUtil.getOneKeyRegisterResultNew(activity.getApplicationContext(), ToolUtil.oneKeyInfo.getQueryMessage());
					if (inf != null) {
						// A reply starting with "USS-0" is a server error. The pending timeout is
						// removed so it cannot fire after this exit.
						if (inf.startsWith("USS-0")) {
							Log.i("PsLoginActivity", "Uss Exception");
							activity.processDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
									public void run() {
										activity.showDialog(11);
									}
								});
		
							activity.mHandler.removeMessages(1);
							Log.d("PsLoginActivity", "getOneKeyRegisterResult=" + inf);
							return;
						}
						// The reply is colon-separated and its third field is the status. For
						// example, "name:x:1:0" gives status 1 (success), and its fourth field "0"
						// marks the password as not set.
						switch (Integer.valueOf(inf.split(":")[2])) {
							case -2:
								activity.processDialog.dismiss();
								Log.d("PsLoginActivity", "register progress at server failed");
								activity.runOnUiThread(new Runnable() {
									public void run() {
										activity.showDialog(11);
									}
								});
								break;
								
							case -1:
								Log.d("PsLoginActivity", "retry 1s later");
								// Continues the polling loop, so the next pass sleeps another
								// second and queries again.
								continue;
								
							case 0:
							case 1:
							case 2:
								activity.processDialog.dismiss();
								Message msg = activity.mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putCharSequence("username", inf.split(":")[0]);
								bundle.putCharSequence("password", activity.oneKeyInfo.getPassword());

								if (inf.split(":")[3] != null && inf.split(":")[3].equalsIgnoreCase("0")) {
									/* Password was not reset */
									bundle.putCharSequence("isPasswordSet", "false");
									activity.isPasswordSet = false;
								} else {
									/* Password was reset */
									bundle.putCharSequence("isPasswordSet", "true");
									activity.isPasswordSet = true;
								}
								msg.setData(bundle);
								msg.what = 2;
								activity.mHandler.sendMessage(msg);
								// Clearing the cached info forces the next one-key attempt to
								// fetch fresh registration data.
								activity.oneKeyInfo = null;
								break;

							default:
								break;
						}
						// Any handled status other than -1 ends polling here and cancels the
						// 90-second timeout.
						activity.mHandler.removeMessages(1);
						Log.d("PsLoginActivity", "getOneKeyRegisterResult=" + inf);
						break;
					}
					// A null reply is treated as a failure: polling stops and dialog 11 is shown.
					activity.processDialog.dismiss();
					Log.i("PsLoginActivity", "Uss Exception");
					activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.mHandler.removeMessages(1);
								activity.showDialog(11);
							}
						});
		
					break;
				}
			}
		} catch (Exception e) {
			// Catches anything in the flow, such as a reply with too few fields or a non-numeric
			// status. It cancels the timeout and shows the error dialog on the UI thread.
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.mHandler.removeMessages(1);
						activity.processDialog.dismiss();
						activity.showDialog(11);
					}
				});
		}
	}
}
