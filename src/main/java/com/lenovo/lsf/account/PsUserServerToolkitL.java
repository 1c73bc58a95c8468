/*
 * Keeps the account session in the PsPushUserData store under the "LenovoUser" group. Logging in
 * fetches a ticket-granting value (TgtData) and stores it with its ttl and save time. Service
 * tickets (st) are cached per service under keys prefixed with svcName. A server answer that
 * starts with "USS" is an error code; any other answer is colon-separated fields, the ticket first
 * and then its ttl in seconds. getStData and newStData renew the TGT once half its ttl has passed,
 * guarded by the shared isRenewTgting flag, and on "USS-0120" they renew and retry once, logging
 * out if renewal fails.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

class PsUserServerToolkitL {

	/**
	 * The AccountType values are chosen by whether the user name contains "@": with it the type is
	 * email, without it msisdn.
	 */
	private static final String ACCOUNT_MSISDN = "msisdn";
	private static final String ACCOUNT_EMAIL = "email";
	private static final String TAG = "RK_PUSHSDK";
	/**
	 * Set only inside the class-locked startRenewTgt and cleared by renewTgtData after its network
	 * call; volatile so the cleared value is seen by other threads.
	 */
	private static volatile boolean isRenewTgting = false;
	/**
	 * Set at the start of logout and cleared by removeLenovoAccount; while it is true, getStData
	 * and newStData answer "USS-0202" at once.
	 */
	public static boolean isLogoutting = false;
	
	/**
	 * Content provider table that delAllValue deletes from by sid, separate from the
	 * PsPushUserData store.
	 */
	private static final Uri USERDATA_URI = Uri
			.parse("content://com.android.provider.pushsetting/userdata");
	
	public static String RefreshTgt(Context context, String username,
			String password, boolean saveToAccount) {
		return RefreshTgt(context, username, password, saveToAccount, false);
	}

	/**
	 * Validates the input, fetches a TGT, stores the whole session and broadcasts status 2;
	 * returns the ticket or a "USS" code. isChangePasswd only selects the getTgtData overload that
	 * takes an extra true.
	 */
	public static String RefreshTgt(Context context, String username,
			String password, boolean saveToAccount, boolean isChangePasswd) {
		String ret = "";
		if (username == null || username.equalsIgnoreCase(""))
			return "USS-0103";
		if (password == null || password.equalsIgnoreCase(""))
			return "USS-0101";
		if (isChangePasswd){
			ret = PsUserServerRequestL.getTgtData(context, username, password , true);
		}else
		    ret = PsUserServerRequestL.getTgtData(context, username, password);
		// The prefix test needs an answer of at least three characters; any "USS" answer is handed
		// back unchanged.
		if (ret.substring(0, 3).equalsIgnoreCase("USS"))
			return ret;
		
	     Time t = new Time();
			t.setToNow();
			
	    // For example "abc:3600" splits into ticket "abc" and ttl "3600".
	    String[] strRes= ret.split(":");
	    
		if (strRes[0] == null || strRes[1] == null) {
			return "USS-0200";
		}

		// The system account is added only when the caller asked for it and PsCheckEnvUtil reports
		// the package installed.
		if (saveToAccount && PsCheckEnvUtil.isICSApkInstalled(context)) {
			addLenovoAccount(context, username, password);
		}

		PsPushUserData.setValue(context,
				"LenovoUser", "UserName",
				username);
		PsPushUserData.setValue(context,
				"LenovoUser", "Password",
				password);
		PsPushUserData.setValue(context,
				"LenovoUser", "IsLogon", "1");
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtData",
				strRes[0]);
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtDatattl",
				strRes[1]);
		// Seconds since the epoch; together with TgtDatattl it lets isTgtValid work out when
		// renewal is due.
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtDatatime",
				t.toMillis(false) / 1000 + "");
		// LoginTime is in milliseconds and is written only for logins that are saved to the
		// account.
		if(saveToAccount)
			PsPushUserData.setValue(context,
				"LenovoUser", "LoginTime",
				System.currentTimeMillis()+"");
		
		if (username.contains("@")){
			PsPushUserData.setValue(context,
					"LenovoUser", "AccountType",
					ACCOUNT_EMAIL);
		}
		else{
			PsPushUserData.setValue(context,
					"LenovoUser", "AccountType",
					ACCOUNT_MSISDN);
		}
		// The broadcast comes after every value is stored, so listeners that react to it read the
		// new session.
		sendStatusIntent(context, 2);
		return strRes[0];

	}

	/**
	 * Adds an explicit AccountManager account of type "com.lenovo.lsf.account"; any exception is
	 * printed and swallowed, so the login still succeeds.
	 */
	static void addLenovoAccount(Context context, String username,
			String password) {
		
		try{
		AccountManager accountManager = AccountManager.get(context);

		Account account = new Account(username, "com.lenovo.lsf.account");
		accountManager.addAccountExplicitly(account, password, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Works like RefreshTgt but through the third-party binding request; the password is not
	 * checked for empty. The system account is added whenever the install check passes, and
	 * saveToAccount only goes to the request. saveLoginInfo stores the session and broadcasts.
	 */
	public static String bindingThirdPartyAccount(Context context,
			String username, String password, String bindingid,
			String accesstoken, String name, String brief, String sex,
			String country, String city, String svcName, boolean saveToAccount) {

		String ret = "";
		if (username == null || username.equalsIgnoreCase(""))
			return "USS-0103";

		ret = PsUserServerRequestL.bindingThirdPartyAccount(context, username,
				password, bindingid, accesstoken, name, brief, sex, country,
				city, svcName, saveToAccount);
		if (ret.substring(0, 3).equalsIgnoreCase("USS"))
			return ret;

	    String[] strRes= ret.split(":");
	    
		if (strRes[0] == null || strRes[1] == null) {
			return "USS-0200";
		}

		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			addLenovoAccount(context, username, password);
		}
		saveLoginInfo(context, username, password, strRes[0], strRes[1]);
		return strRes[0];
	}

	/**
	 * Every synchronized static here shares the class lock, so logins, logout and startRenewTgt
	 * never run at the same time.
	 */
	public static synchronized String loginUser(Context context,
			String username, String password) {
		return loginUser(context, username, password, true, false);
	}

	public static synchronized String loginUser(Context context,
			String username, String password, boolean saveToAccount) {

		// false goes straight to RefreshTgt and skips the already-logged-in check; true goes
		// through the three-argument overload, which also saves to the account.
		if (!saveToAccount) {
			return RefreshTgt(context, username, password, false);
		} else {
			return loginUser(context, username, password);
		}
	}
	
	
	/**
	 * With status 2 there is no network call: the same user gets the cached TgtData and a
	 * different user gets "USS-0999"; otherwise a fresh login is made.
	 */
	public static synchronized String loginUser(Context context, String username, String password, boolean saveToAccount, boolean isChangePasswd){
		// status 2: already authenticated
		if (PsAuthenServiceL.getStatus(context) == 2)
		{
			if (PsAuthenServiceL.getUserName(context).equals(username))
				return PsPushUserData.getValue(context, "LenovoUser", "TgtData");
			else
				return "USS-0999";
		}else if (isChangePasswd)
				return RefreshTgt(context,username,password,true,true);
		     else
		 		return RefreshTgt(context,username,password,true);
	}

	/**
	 * Logs in through loginUser and returns the account name; a "USS-xxxx" answer is thrown.
	 */
	static String login(Context context, String username, String password) throws PException {
		String ret = loginUser(context, username, password);
		if (ret.substring(0, 3).equalsIgnoreCase("USS"))
			throw new PException(ret);
		return username;
	}

	/**
	 * Logs in with the one-key pass the phone registration gave the activity.
	 */
	static boolean oneKeyPhoneLogin(PsLoginActivity activity, String username, String countryCode) throws PException {
		// Passing true for isChangePasswd makes RefreshTgt use the getTgtData overload with the
		// extra flag.
		String ret = loginUser(activity, username, activity.password, true, true);
		if (ret.substring(0, 3).equalsIgnoreCase("USS"))
			throw new PException(ret);
		return true;
	}

	/**
	 * Asks the server to send the account's verification mail or message again.
	 */
	static void loginResend(PsLoginActivity activity, String username) throws PException {
		// A non-zero result becomes the message "USS-0" plus the number, e.g. 103 gives
		// "USS-0103".
		int ret = getVerifyInfo(activity, username, activity.password);
		if (ret != 0)
			throw new PException("USS-0" + ret);
	}

	/**
	 * Sends the same request as loginResend.
	 */
	static void registerResend(PsLoginActivity activity, String username) throws PException {
		loginResend(activity, username);
	}

	/**
	 * Registers the account with the captcha the user typed; returns the account name.
	 */
	static String register(Context context, String username, String password, String verifyCode,
			String verifyId, String countryCode) throws PException {
		// registerAccountNew takes verifyId before verifyCode, the reverse of this method's
		// parameter order.
		int ret = registerAccountNew(context, username, password, verifyId, verifyCode, countryCode);
		if (ret != 0)
			throw new PException("USS-0" + ret);
		return username;
	}

	/**
	 * One-key registration: fetches the message to send, sends it and polls the server for the
	 * account it created, for at most 90 seconds.
	 */
	static ToolUtil.OneKeyInfo getOneKeyRegisterInfo(Context context, Handler handler, String tag) throws PException {
		// An empty body or no target numbers means there is nothing to send, so the info's error
		// message is thrown.
		ToolUtil.OneKeyInfo info = ToolUtil.getOneKeyRegisterDataNew(context);
		if (info.getSendBody().equals("") || info.getNumberSendList().size() <= 0)
			throw new PException(info.getErrorMessage());
		ToolUtil.sendMessage(context, info.getSendBody(), info.getNumberSendList());
		// Polls about once a second until a 90-second deadline; an interrupt leaves the loop and
		// takes the timeout path.
		long end = System.currentTimeMillis() + 90000L;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			String inf = ToolUtil.getOneKeyRegisterResultNew(context, info.getQueryMessage());
			if (inf.startsWith("USS"))
				throw new PException(inf);
			// The third colon field is the status: -1 keeps polling, other negatives fail with
			// "USS-0200", and zero or more takes the phone number from the first field; a
			// non-numeric status throws NumberFormatException.
			String[] res = inf.split(":");
			int status = Integer.valueOf(res[2]);
			if (status == -1)
				continue;
			if (status < 0)
				throw new PException("USS-0200");
			info.phoneNumber = res[0];
			info.mPassword = info.getPassword();
			return info;
		}
		// A timeout is reported through isTimeout, not by an exception.
		info.isTimeout = true;
		return info;
	}

	/**
	 * After a third-party login, checks that the new session gets a ticket for the caller's rid.
	 */
	static void thirdLoginCheckDeviceOK(Context context) throws PException {
		// getStData returns the cached st while it is fresh and fetches one otherwise.
		String st = getStData(context, PsLoginActivity.rid);
		if (st.substring(0, 3).equalsIgnoreCase("USS"))
			throw new PException(st);
	}

	/**
	 * 
	 * @param context
	 * @return 0, whether the actual logout was successful or not
	 */
	public static synchronized int logout(Context context) {
		// Set before the server call so concurrent ticket requests answer "USS-0202"; the server's
		// result is ignored and 0 is always returned.
		isLogoutting = true;
		// logout from US
		PsUserServerRequestL.logout(context);
		removeLenovoAccount(context);
		sendStatusIntent(context, 1);
		return 0;
	}
	
	/**
	 * Clears the local store, and the provider rows too when either login app check passes;
	 * resetting isLogoutting here also covers callers other than logout.
	 */
	public static void removeLenovoAccount(Context context){
		
		PsPushUserData.delAllValue(context, "LenovoUser");
		if (PsLoginActivity.isInstalled(context) || PsLoginActivity.isInstalledOld(context)) {
			delAllValue(context, "LenovoUser");
		}
		isLogoutting = false;
	}
	
	

	/**
	 * The TGT counts as valid until half its ttl has passed. Example: time 1000 and ttl 3600 give
	 * 1000+3600-1800 = 2800, so it is valid until second 2799. If TgtData exists but time or ttl
	 * is missing, Long.valueOf throws.
	 */
	private static boolean isTgtValid(Context context) {

		String time = null;
		String ttl = null;
		long expireAt = 0;
		Time t = new Time();
		
		String userName = PsPushUserData.getValue(context,
				"LenovoUser", "TgtData");
		
		if (userName != null) {
			time = PsPushUserData.getValue(context,
					"LenovoUser", "TgtDatatime");
			ttl = PsPushUserData.getValue(context,
					"LenovoUser", "TgtDatattl");
            
			// renew once half of the ttl has passed
			expireAt = Long.valueOf(time) + Long.valueOf(ttl) - Long.valueOf(ttl)/2;
			t.setToNow();
			if (t.toMillis(false) / 1000 < expireAt) {
				if (PsLogUtil.getDebugLevel(context) > 0)
					Log.i(TAG, "regetTgtData(): cache tgtdata is valid");
				return true;
			}  
	     }
			return false;

	}

	/**
	 * The check and the set happen under one lock, so of several concurrent callers only one gets
	 * true and renews; the others go on with the stored TGT.
	 */
	private static synchronized boolean startRenewTgt(Context context) {
		if (!isTgtValid(context) && isRenewTgting == false) {
			isRenewTgting = true;
			return true;
		}
		return false;
	}

	/**
	 * Returns "USS-0202" when not logged on. "USS-0120" triggers a full login with the stored
	 * credentials; other "USS" codes broadcast status 1 and are returned. On success the new TGT
	 * fields are stored and the ticket is returned.
	 */
	private static String renewTgtData(Context context) {
		
		String enabled = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon");
		String tgtData = null;
		Time t = new Time();
		if (enabled == null || Integer.valueOf(enabled) == 0)
			return "USS-0202";

		if(PsLogUtil.getDebugLevel(context) > 0)
			Log.i(TAG, "regetTgtData(): cache tgtdata is invalid");
		tgtData = PsUserServerRequestL.getNewTgtData(context);
		
		// Cleared whatever the outcome; the retry paths in getStData and newStData call this
		// method without startRenewTgt, so the flag may already be false.
		if(isRenewTgting)
			isRenewTgting = false;
		if (tgtData.substring(0, 3).equalsIgnoreCase("USS")) {

			if (tgtData.equalsIgnoreCase("USS-0120")) {
				// log in again with the stored credentials
				return loginUser(
						context,
						PsPushUserData.getValue(context,
								"LenovoUser",
								"UserName"),
						PsPushUserData.getValue(context,
								"LenovoUser",
								"Password"));
			}
			else{
				sendStatusIntent(context, 1);
			}
		} else {
			t.setToNow();
			String[] strRes= tgtData.split(":");
			    
				if (strRes[0] == null || strRes[1] == null) {
					return "USS-0200";
				}
			
			PsPushUserData.setValue(context,
					"LenovoUser", "TgtData",
					strRes[0]);
			PsPushUserData.setValue(context,
					"LenovoUser", "TgtDatattl",
					strRes[1]);
			PsPushUserData.setValue(context,
					"LenovoUser", "TgtDatatime",
					t.toMillis(false) / 1000 + "");
			return strRes[0];
		}
		return tgtData;

	}

	/**
	 * Unlike getStData, this always requests a new st from the server and ignores the cache, then
	 * stores it under svcName+"st", "ttl" and "time".
	 */
	public static String newStData(Context context, String svcName) {
		String enabled = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon");

		if (enabled == null || Integer.valueOf(enabled) == 0
				|| isLogoutting == true)
			return "USS-0202";
		// Renewal ahead of time; its result is not used here.
		if (startRenewTgt(context)){
			renewTgtData(context);
		}
	

		String st = null;

		Log.i(TAG, "newStData(): ");
		st = PsUserServerRequestL.getStData(context, svcName);
		
		if (st.substring(0, 3).equalsIgnoreCase("USS")) {
			// On "USS-0120", unless a logout is in progress, it renews and retries once and logs
			// out if renewal fails; any other "USS" code is returned as it came.
			if (st.equalsIgnoreCase("USS-0120") && isLogoutting == false) {
				String name = PsPushUserData.getValue(context,
						"LenovoUser", "UserName");
				String passwd = PsPushUserData.getValue(context,
						"LenovoUser", "Password");

				String newTgtData = renewTgtData(context);
				if (newTgtData.substring(0, 3).equalsIgnoreCase("USS")) {
					Log.i(TAG, "newStData(): TGT invalid,reLogin Fail,newtgt="
							+ newTgtData + ",force logout ");
					logout(context);
				} else {
					// Tgt have been save to local file
					st = PsUserServerRequestL.getStData(context, svcName);
					if (st.substring(0, 3).equalsIgnoreCase("USS")) {
						Log.i(TAG,
								"newStData(): TGT invalid,reLogin success,reGetStData fail,ret="
										+ st);

					} else {
						Time t = new Time();
						t.setToNow();
						String[] strRes= st.split(":");

						PsPushUserData.setValue(
								context,
								"LenovoUser", svcName
										+ "st", strRes[0]);
						PsPushUserData.setValue(context,
								"LenovoUser",
								svcName + "ttl", strRes[1]);
						PsPushUserData.setValue(context,
								"LenovoUser",
								svcName + "time", t.toMillis(false) / 1000
										+ "");

						// Four fields mean the answer also carries a new TGT and its ttl, e.g.
						// "st1:7200:tgt2:86400".
						if(strRes.length == 4){
							PsPushUserData.setValue(context, "LenovoUser", "TgtData", strRes[2]);
							PsPushUserData.setValue(context, "LenovoUser", "TgtDatattl", strRes[3]);
							PsPushUserData.setValue(context, "LenovoUser", "TgtDatatime", t.toMillis(false)/1000+"");
							}
						st = strRes[0];
					}
				}
			}
		} else {
			Time t = new Time();
			t.setToNow();
			String[] strRes= st.split(":");

			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "st",
					strRes[0]);
			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "ttl",
					strRes[1]);
			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "time",
					t.toMillis(false) / 1000 + "");
			
			if(strRes.length == 4){
				PsPushUserData.setValue(context, "LenovoUser", "TgtData", strRes[2]);
				PsPushUserData.setValue(context, "LenovoUser", "TgtDatattl", strRes[3]);
				PsPushUserData.setValue(context, "LenovoUser", "TgtDatatime", t.toMillis(false)/1000+"");
				}
			st = strRes[0];
		}
		return st;
	}

	/**
	 * A cached st is reused until one hour before it expires. Example: time 1000 and ttl 7200 give
	 * 1000+7200-3600 = 4600. A ttl of 3600 or less is never reused.
	 */
	public static String getStData(Context context, String svcName) {

		String enabled = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon");

		if (enabled == null || Integer.valueOf(enabled) == 0
				|| isLogoutting == true)
			return "USS-0202";

		String st = null;
		String time = null;
		String ttl = null;
		long expireAt = 0;
		Time t = new Time();

		st = PsPushUserData.getValue(context,
				"LenovoUser", svcName + "st");
		if (st != null) {
			time = PsPushUserData.getValue(context,
					"LenovoUser", svcName + "time");
			ttl = PsPushUserData.getValue(context,
					"LenovoUser", svcName + "ttl");

			// A missing time or ttl falls through to a server request.
			if (time != null && ttl != null) {
				// the cached st is treated as expired one hour early
				expireAt = Long.valueOf(time) + Long.valueOf(ttl) - 60 * 60;
				t.setToNow();
				if (t.toMillis(false) / 1000 < expireAt) {
					if(PsLogUtil.getDebugLevel(context) > 0)
					    Log.i(TAG, "getStData(): cache stdata is valid");
					return st;
				}
			}

		}
		
		if (startRenewTgt(context)){
			renewTgtData(context);
		}
		if(PsLogUtil.getDebugLevel(context) > 0)
			Log.i(TAG, "getStData(): cache stdata is invalid");
		st = PsUserServerRequestL.getStData(context, svcName);
		// The error handling and storing match newStData, except that "USS-0120" is retried even
		// while isLogoutting is set.
		if (st.substring(0, 3).equalsIgnoreCase("USS")) {
			if (st.equalsIgnoreCase("USS-0120")) {
				Log.i(TAG, "getStData(): TGT invalid");
				String name = PsPushUserData.getValue(context,
						"LenovoUser", "UserName");
				String passwd = PsPushUserData.getValue(context,
						"LenovoUser", "Password");

				String newTgtData = renewTgtData(context);
				if (newTgtData.substring(0, 3).equalsIgnoreCase("USS")) {
					Log.i(TAG, "getStData(): TGT invalid,reLogin Fail,newtgt="
							+ newTgtData + ",force logout ");
					logout(context);
				} else {
					// Tgt have been save to local file
					st = PsUserServerRequestL.getStData(context, svcName);
					if (st.substring(0, 3).equalsIgnoreCase("USS")) {
						Log.i(TAG,
								"getStData(): TGT invalid,reLogin success,reGetStData fail,ret="
										+ st);

					} else {
						t.setToNow();
						String[] strRes= st.split(":");
						
						PsPushUserData.setValue(
								context,
								"LenovoUser", svcName
										+ "st", strRes[0]);
						PsPushUserData.setValue(context,
								"LenovoUser",
								svcName + "ttl", strRes[1]);
						PsPushUserData.setValue(context,
								"LenovoUser",
								svcName + "time", t.toMillis(false) / 1000
										+ "");
						
						// the st response may also carry a new TgtData
						if(strRes.length == 4){
							PsPushUserData.setValue(context, "LenovoUser", "TgtData", strRes[2]);
							PsPushUserData.setValue(context, "LenovoUser", "TgtDatattl", strRes[3]);
							PsPushUserData.setValue(context, "LenovoUser", "TgtDatatime", t.toMillis(false)/1000+"");
							}
						st = strRes[0];
					}
				}
			}
		} else {
			t.setToNow();
			String[] strRes= st.split(":");

			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "st",
					strRes[0]);
			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "ttl",
					strRes[1]);
			PsPushUserData.setValue(context,
					"LenovoUser", svcName + "time",
					t.toMillis(false) / 1000 + "");
			
			if(strRes.length == 4){
				PsPushUserData.setValue(context, "LenovoUser", "TgtData", strRes[2]);
				PsPushUserData.setValue(context, "LenovoUser", "TgtDatattl", strRes[3]);
				PsPushUserData.setValue(context, "LenovoUser", "TgtDatatime", t.toMillis(false)/1000+"");
				}
			st = strRes[0];
		}
		return st;
	}

	public static int getVerifyInfo(Context context, String username,
			String email) {

		return PsUserServerRequestL.getVerifyInfo(context, username, email);

	}

	/**
	 * The stored password changes only when the server returns 0, so a later relogin in
	 * renewTgtData uses the password the server accepted.
	 */
	public static int setPasswdInfo(Context context, String username,
			String newpassword) {

		int ret = PsUserServerRequestL.setPasswdInfo(context, username,
				newpassword);
		if (ret == 0) {
			PsPushUserData.setValue(context,
					"LenovoUser", "Password",
					newpassword);
		}
		return ret;

	}

	/**
	 * Uses the same request as registerAccountNew, with null as the last argument.
	 */
	public static int registerAccount(Context context, String username,
			String username_type, String password, String nickName) {

		return PsUserServerRequestL.registerAccount(context, username,
				username_type, password, nickName, null);
	}
	
	public static int registerAccountNew(Context context, String username,
			String password, String verifyId, String verifyCode ,String countryCode) {

		return PsUserServerRequestL.registerAccount(context, username,
				password, verifyId, verifyCode, countryCode);
	}

	public static  int forgetPassword(Context context,String email,String username_type,String language){
		return   PsUserServerRequestL.forgetPassword( context, email, username_type, language);
	}

	/**
	 * Broadcasts the status as a string extra: 2 after a login, 1 after a logout or a failed
	 * renewal.
	 */
	private static void sendStatusIntent(Context ctx, int status) {
		Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
		intent.putExtra("status", String.valueOf(status));
		ctx.sendBroadcast(intent);
	}

	/**
	 * Writes the same keys as RefreshTgt with saveToAccount, including LoginTime, then broadcasts
	 * status 2.
	 */
	public static void saveLoginInfo(Context context, String name,
			String passwd, String tgt, String ttl) {

		Time t = new Time();
		t.setToNow();
		PsPushUserData.setValue(context,
				"LenovoUser", "UserName", name);
		PsPushUserData.setValue(context,
				"LenovoUser", "Password", passwd);
		PsPushUserData.setValue(context,
				"LenovoUser", "IsLogon", "1");
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtData", tgt);
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtDatattl", ttl);
		PsPushUserData.setValue(context,
				"LenovoUser", "TgtDatatime",
				t.toMillis(false) / 1000 + "");
		PsPushUserData.setValue(context,
				"LenovoUser", "LoginTime",
				System.currentTimeMillis()+"");
		if (name.contains("@")){
			PsPushUserData.setValue(context,
					"LenovoUser", "AccountType",
					ACCOUNT_EMAIL);
		}
		else{
			PsPushUserData.setValue(context,
					"LenovoUser", "AccountType",
					ACCOUNT_MSISDN);
		}

		sendStatusIntent(context, 2);
	}

	/**
	 * Keeps the name for the login page and, when given, the password of the session.
	 */
	static void saveLoginInfo(Context context, String name, String passwd) {
		// "DataCache" is a separate group, so removeLenovoAccount leaves the remembered name in
		// place.
		PsPushUserData.setValue(context, "DataCache", "UserName", name);
		if (passwd != null)
			PsPushUserData.setValue(context, "LenovoUser", "Password", passwd);
	}

	public static String getverificationstatus(Context context) {
		
		return PsUserServerRequestL.getverificationstatus(context);
		
	}
	
	/**
	 * Deletes the provider rows whose sid equals the given value, with the value placed in quotes
	 * in the where clause; returns true only if at least one row was deleted.
	 */
	private static boolean delAllValue(Context context, String sid) {
		boolean result = true;
		String where = "(sid=\"" + sid + "\")";

		if (context.getContentResolver().delete(USERDATA_URI, where, null) > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}


}
