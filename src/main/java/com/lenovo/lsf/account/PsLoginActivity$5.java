/*
 * Background thread that logs in with the activity's username and password. It records a success
 * or failure analytics event split by one-key, email or phone login. On success with a rid, it
 * fetches ST data and hands it to finishLogin. Without a rid, it opens MyAccountActivity. On
 * failure, it maps each USS error code to a message, field focus or dialog on the UI thread, and
 * closes the progress dialog unless mDeadFlag is set.
 */
package com.lenovo.lsf.account;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

class PsLoginActivity$5 extends Thread {
	final PsLoginActivity activity;
	final boolean type;
	final boolean onekey;
	final Toast toast;
    
	PsLoginActivity$5 (PsLoginActivity activity, boolean type, boolean onekey,
		final Toast toast) {
		this.activity = activity;
		this.type = type;
		this.onekey = onekey;
		this.toast = toast;
	}
	
	public void run() {
		
		final String result = PsUserServerToolkitL.loginUser(activity, activity.username, activity.password, true, type);
		
		// A result whose first three characters are "USS" is an error code; anything else counts
		// as a successful login.
		if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
			AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			
		    if (onekey) {
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_r_s", activity.username, 1);		    	
				    				
		    } else {
		    	if(PsLoginActivity.isEmaiName(activity.username)){
					AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_email_r_s", activity.username, 1);			  		
		    	} else {
					AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone_r_s", activity.username, 1);		    		
		    	}
		    }
			// If the password was not set by the user, as after one-key registration, it is stored
			// under the "LenovoUser" / "onkey" entry.
			if (activity.isPasswordSet == false) {
				PsPushUserData.setValue(activity, "LenovoUser", "onkey", activity.password);
			}

			Log.d("PsLoginActivity", "rid =========== " + activity.rid);
			
			// With a rid, ST data is fetched and finishLogin is called on both outcomes. An error
			// msg such as "USS-0100" is looked up by substring(5), here "100", to get its display
			// text.
			if (activity.rid != null) {
				/* Get user own ST information from USS server after login successfully */
							final String msg = PsUserServerToolkitL.getStData(activity, activity.rid);
							if (!activity.mDeadFlag) {
								activity.processDialog.dismiss();
							}
							if (msg.substring(0, 3).equalsIgnoreCase("USS")) {
								String messageError = PsErrorInfo.getErrorString(activity, msg.substring(5));
								toast.setText(messageError);
								toast.show();
								activity.finishLogin(true, msg);
							} else {
								// The username is cached only when the ST fetch succeeds, and
								// mRequestNewAccount is set before finishLogin.
								PsPushUserData.setValue(activity, "DataCache", "UserName", activity.username);
								activity.mRequestNewAccount = true;
								activity.finishLogin(true, msg);
							}
			} else {
				// Without a rid, the login stands on its own: the user is told, the username is
				// cached, and MyAccountActivity is brought to the front before this activity
				// finishes.
				if (!activity.mDeadFlag) {
					activity.processDialog.dismiss();
				}
				final int string = PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_text7");
                toast.setText(string);
                toast.show();
                PsPushUserData.setValue(activity, "DataCache", "UserName", activity.username);
                Intent intent = new Intent(activity, MyAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			activity.startActivity(intent);
    			activity.finish();
			}
		} else {
		    		
		    // Failure events carry the raw result code as "error_" + result, for example
		    // "error_USS-0101".
		    if (onekey) {
		    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                                AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_r_f", activity.username, -1);
                                AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_onekey_r_f", "error_" + result, activity.username, -1);
		    } else {
		    	
		    	if(PsLoginActivity.isEmaiName(activity.username)){
		    		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		    		AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_email_r_f", activity.username, -1);		
		    		AnalyticsTracker.getInstance().trackEvent("clk_login_n_email_r_f", "error_" + result, activity.username, -1);
		    	} else {
	    			AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
	    			AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_n_phone_r_f", activity.username, -1);
								AnalyticsTracker.getInstance().trackEvent("clk_login_n_phone_r_f", "error_" + result, activity.username, -1);	    		
		    	}
		    }
			
			activity.runOnUiThread(new Runnable() {

				public void run() {
					// All UI feedback is skipped once mDeadFlag is set. Codes not listed here fall
					// through to dialog 1.
					if (!activity.mDeadFlag) {
						if (result.equalsIgnoreCase("USS-0100")) {
                                                	activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error7"));
                                                	activity.LoginAccountEdit.requestFocus();
                                        	} else if (result.equalsIgnoreCase("USS-0101")) {
                                                	String language = com.lenovo.lsf.util.PsDeviceInfo.getLanguage(activity);

                                                	// For a wrong password, a different message is shown
                                                	// only when a SIM is ready and the device language
                                                	// is "zh-CN".
                                                	if (PsLoginActivity.isSimReady(activity) && language.equalsIgnoreCase("zh-CN")) {
                                                        	activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "login_password_error"));
                                                	} else {
                                                        	activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error2"));
                                                	}
                                                	activity.LoginPasswordEdit.requestFocus();
                                        	} else if (result.equalsIgnoreCase("USS-0103")) {
                                                	activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error1"));
                                                	activity.LoginAccountEdit.requestFocus();
                                        	} else if (result.equalsIgnoreCase("USS-0151")) {
                                                        activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error6"));
                                        	}else if (result.equalsIgnoreCase("USS-0111")) {
                                        		activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error8"));
                                        	} else if (result.equalsIgnoreCase("USS-0105")) {
                                        		activity.errorMessageShow(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_login_error3"));
                                        		activity.showDialog(2);
                        			} else if (result.equalsIgnoreCase("USS-0110")) {
                        				Toast.makeText(activity,
                    	    					activity.getResources().getString(
                    	    						PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "lenovouser_onekey_imeiinvalid")), 
                    	    					Toast.LENGTH_SHORT).show();
                    	    		
                    	    		} else if (result.equalsIgnoreCase("USS-0999")) {
                                        	// For USS-0999, mRequestNewAccount is cleared and
                                        	// finishLogin still receives the error result.
                                        	activity.mRequestNewAccount = false;
                                        	Toast.makeText(activity, activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "psauthen_text20")), Toast.LENGTH_SHORT).show();
                                        	activity.finishLogin(true, result);
                                        } else {
                                        	activity.showDialog(1);
                                        }
					}
				}

			});
			// The dialog is dismissed on this thread right after the UI runnable is posted, so it
			// can close before the error feedback appears.
			if (!activity.mDeadFlag) {
				activity.processDialog.dismiss();
			}
		}

	}
}
