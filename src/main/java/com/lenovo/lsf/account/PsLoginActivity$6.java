/*
 * Background thread that registers an account with the entered username, password, verify id,
 * verify code and country code. On result 0, it records success, starts the resend-message
 * countdown, caches the username and sends handler message 0 one second later. For any other
 * result, it records failure and, on the UI thread, shows an error matched to the code and
 * refreshes the verify image. Nothing happens after the call if mDeadFlag is set.
 */
package com.lenovo.lsf.account;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

class PsLoginActivity$6 extends Thread {
	final PsLoginActivity activity;
    
	PsLoginActivity$6 (PsLoginActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		final int registerAccountNew = PsUserServerToolkitL.registerAccountNew(activity, activity.username, activity.password,
				activity.VerifyId, activity.VerifyCode, activity.CountryCode);
        if (!activity.mDeadFlag) {
            	activity.processDialog.dismiss();
				if (registerAccountNew == 0) {
					AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");				
					AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_s", activity.username, 1);	
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.updateSendMessage(RegCommon.DELAY_SEND_MESSAGE_TIME, RegCommon.RESG_SENDMSG_DELAYTIME);
						}
					});
					PsPushUserData.setValue(activity, "DataCache", "UserName", activity.username);
					activity.mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {    
					AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");	   		
					AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_f", activity.username, -1);
										
					AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");	   		
					AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_signup_r_f", "error_USS-0", activity.username, -1);
					activity.runOnUiThread(new Runnable() {

						public void run() {

							// Codes 100 and 104 point to the account field, 170 clears both
							// password fields, 140 points to the verify code, and any other code
							// shows dialog 5.
							if (registerAccountNew == 100) {
								activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_register_error1"));
								activity.RegisterAccountEdit.requestFocus();
							} else if (registerAccountNew == 104) {
								activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_register_error2"));
								activity.RegisterAccountEdit.requestFocus();
							} else if (registerAccountNew == 170) {
								activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_register_error3"));
								activity.RegisterPasswordEdit.requestFocus();
								activity.RegisterPasswordEdit.setText("");
								activity.RegisterPasswordAgainEdit.setText("");
							}  else if (registerAccountNew == 140) {
								activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_register_error5"));
								activity.RegisterVerifyCodeEdit.requestFocus();
							} else {
								activity.showDialog(5);
							}
							activity.refreshVerifyImage();
							// Result -1 keeps the typed verify code and skips onResume; every
							// other failure clears it and calls onResume.
							if (registerAccountNew != -1) {
								activity.RegisterVerifyCodeEdit.setText("");
								activity.onResume();
							}
						}
					});

				}
        }
	}
}
