/*
 * Gets service tickets for an app ID from the first Android account of type com.lenovo.lsf.account
 * through AccountManager, and reports whether such an account exists and its name. The synchronous
 * getStData first asks for a cached token. When none exists it starts the asynchronous overload,
 * which runs on its own thread, may show the authenticator UI through an Activity, and reports
 * through an OnAuthenListener, while the caller polls a latch for up to 30 seconds. Both paths
 * record the last outcome in the static mErrorCode and mErrorString, which getLastError and
 * getLastErrorString read. setErrorString turns a code into a message from the app's string
 * resources.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import com.lenovo.lsf.util.PsDeviceInfo;

class UserAuthen
{
	private static final String PUSH_ENGINE = "com.lenovo.lsf";
	private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";

	private static final String TAG = "RK_PUSHSDK";
	static private final String serviceLogTag = "PsAuthenServiceL";


	/**
	 * Weak reference to the context given to the latest asynchronous getStData call; the
	 * synchronous path uses it when the caller's own context is not an Activity, and being weak it
	 * lets that Activity be collected.
	 */
	static private WeakReference<Context> mContext;


	private static final String accountType = "com.lenovo.lsf.account";

	public static final int LENOVOUSER_ONLINE = 2;
	public static final int LENOVOUSER_OFFLINE = 1;
	public static final String ACCOUNT_EMAIL = "email";
	public static final String ACCOUNT_MSISDN = "msisdn";
	
	public interface OnAuthenListener
	{
		void onFinished(boolean success, String token);
	}
	
	/**
	 * Last error code and message; each ticket request overwrites them, and an empty code stands
	 * for success or an unspecified error.
	 */
	static String mErrorCode = null;
	static String mErrorString = null;
	
	/**
	 * Last ticket seen by the synchronous getStData, shared by all callers.
	 */
	static String serviceTicket = null;

	/**
	 * Picks the first account of the Lenovo type, or null when the device has none; the ticket,
	 * status and name lookups all go through it.
	 */
	public static Account getAccount(Context context)
	{
		AccountManager lAccMngr = AccountManager.get(context);
		Account[] accounts = lAccMngr.getAccountsByType(accountType);

		if (accounts != null && accounts.length>0)
		{
			return accounts[0];
		}
		return null;
	}
	
	public static String getLastError() {
		return mErrorCode ;
	};
	
	public static String getLastErrorString() {
		return mErrorString;
	}

	public static String getMD5AuthToken(Context context,String appID) 
	{		
		String stData = null;
		try 
		{
			AccountManager lAccMngr = AccountManager.get(context);
			Account lAccount = getAccount(context);
			if ( lAccount == null ) return null;

			// The token type is _MD5:: followed by appID, e.g. _MD5::app1; invalidating it at once
			// stops the account manager from handing back the same cached value next time, while
			// this call still returns it.
			stData = lAccMngr.blockingGetAuthToken(lAccount, "_MD5::" + appID, false);
			lAccMngr.invalidateAuthToken(accountType, stData);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			stData = null;
		}
		return stData;
	}

	public static String getStData(Context context, String appID)
	{
		Log.i(TAG, "rid=" + appID);
		return getStData(context, appID, false);
	}

	public static String getStData(Context context, String appID, boolean Invalidate)
	{
		Log.i(TAG, "rid=" + appID + ",flag=" + Invalidate);
		
		try 
		{
			AccountManager lAccMngr = AccountManager.get(context);
			Account lAccount = getAccount(context);
			if ( lAccount == null ) return null;

			// With Invalidate set, the cached ticket is fetched without notification and
			// invalidated, so the request below must obtain a fresh one.
			if (Invalidate == true) 
			{
	    	  	serviceTicket = lAccMngr.blockingGetAuthToken(lAccount, appID, false);
	     	  	//serviceTicket is not null means getting token successfully
				if (serviceTicket != null) lAccMngr.invalidateAuthToken(accountType, serviceTicket );
			}
			
		  	// notifyAuthFailure true lets the account manager post a notification when it needs
		  	// user input instead of returning a ticket.
		  	serviceTicket = lAccMngr.blockingGetAuthToken(lAccount, appID, true);

		  	Log.d(TAG, " HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH st11  ============== " + (serviceTicket == null ? "null" : "received"));

			// A ticket starting with USS carries an error: for USS-0200, substring(5) gives 200,
			// which setErrorString maps to error8. A ticket shorter than three characters throws
			// here, and the outer catch returns null.
			if (serviceTicket != null) 
			if (serviceTicket.substring(0, 3).equalsIgnoreCase("USS")) 
			{
				mErrorCode = serviceTicket.substring(5); setErrorString(context);
				return null;
			}
			else
			{
				return serviceTicket;
			}

			// Reached only when no ticket came back, since both branches above return.
			Log.d(TAG, " *****************   get st  ============== null first ");

			// An empty code falls to the default message in setErrorString.
			mErrorCode = ""; setErrorString(context);

			// request the ticket asynchronously, preferring an Activity as context
			Context authContext;
			if ((context instanceof Activity) == true)
			{
				authContext = context;
			}
			else if (mContext != null && (mContext.get() instanceof Activity) == true)
			{
				authContext = mContext.get();
			}
			else
			{
				authContext = context;
			}

			// On failure the listener passes the error code instead of a token, so this method can
			// return a code such as "cancel"; other errors, including a non-Activity authContext,
			// deliver null and end the wait below.
			final String[] result = new String[1];
			final CountDownLatch done = new CountDownLatch(1);
			// Invalidate true makes the background thread drop any cached ticket before asking
			// interactively.
			getStData(authContext, appID, new OnAuthenListener()
			{
				@Override 
				public void onFinished(boolean success, String ST)
				{
					result[0] = ST;
					done.countDown();
				}						
			}, true);

			// wait up to 30 seconds for the listener to deliver the ticket
			int iTimer = 0;
			// Polls once a second rather than waiting on the latch without limit; on timeout
			// result[0] is still null, so null is returned.
			while (done.getCount() > 0 && iTimer < 30)
			{
				Thread.sleep(1000);
				iTimer++;
			}

			if (iTimer == 30) Log.e(TAG, " *****************   get st timeout ! ");

			serviceTicket = result[0];
			return serviceTicket;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void getStData(Context context, String appID, OnAuthenListener listener)
	{
		getStData(context, appID, listener, false);
	}

	/**
	 * Maps mErrorCode to a string resource looked up by name in the calling app's package, so that
	 * app must define these names. Codes 100, 103 and 135 share one message, and unknown codes get
	 * error8, the same message as 200.
	 */
	static void setErrorString(Context ctx)
	{
		String pkgName;
		Resources res;
		try 
		{
			pkgName =ctx.getPackageName();
			res = ctx.getResources();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		if (mErrorCode.equalsIgnoreCase("-1")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error1", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("101")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error4", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("100") || mErrorCode.equalsIgnoreCase("103") ||  mErrorCode.equalsIgnoreCase("135"))
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error3", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("105")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error5", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("111")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error6", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("151")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error7", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("200")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error8", null, null));
		}
		else if (mErrorCode.equalsIgnoreCase("202")) 
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error2", null, null));
		}
		else
		{
			mErrorString =  res.getString(res.getIdentifier(pkgName + ":string/com_lenovo_lsf_psauthen_error8", null, null));
		}
	}
	
	/**
	 * Runs on a new thread and stores context in mContext (weakly), which the synchronous overload prefers
	 * when it is an Activity. The context is cast to Activity, and listener must be non-null. With
	 * a null handler, the callback runs on the main thread.
	 */
	public static void getStData(final Context context, final String appID, final OnAuthenListener listener, final boolean Invalidate)
	{
		// Set before the thread starts, so a synchronous call made right afterwards can already
		// find this context.
		mContext = new WeakReference<Context>(context);
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Same cache clearing as in the synchronous overload, done here on the
					// background thread because blockingGetAuthToken blocks.
					if (Invalidate == true)
					{
						AccountManager lAccMngr = AccountManager.get(context);
						Account lAccount = getAccount(context);
						if ( lAccount != null )
						{
							String oldTicket = lAccMngr.blockingGetAuthToken(lAccount, appID, false);
							//oldTicket is not null means getting token successfully
							if (oldTicket != null) lAccMngr.invalidateAuthToken(accountType, oldTicket);
						}
					}

					// The same bundle, holding the source from PsDeviceInfo, is passed both as the
					// add-account options and as the token options, so the authenticator sees it
					// in either case.
					Bundle args = new Bundle();
					args.putString("source", PsDeviceInfo.getSource(context));
					AccountManager.get(context).getAuthTokenByFeatures(accountType, appID, null, (Activity) context, args, args, new AccountManagerCallback<Bundle>() 
					{
						@Override
						public void run(AccountManagerFuture<Bundle> future) 
						{
							try 
							{
								Bundle bundle = future.getResult();
								String errorCode = bundle.getString("errorCode");
								// A non-empty errorCode in the result marks failure and is passed
								// to the listener in place of a token; otherwise the authtoken
								// entry is delivered, and it may be null.
								if (errorCode != null && !("".equals(errorCode))) 
								{
									mErrorCode = errorCode;
									mErrorString = bundle.getString("errorMessage");
									listener.onFinished(false, errorCode);
								}
								else 
								{
									mErrorCode = "";
									mErrorString = bundle.getString("errorMessage");
									listener.onFinished(true, bundle.getString("authtoken" ));
								}
							} 
							catch (OperationCanceledException e) 
							{
								// Cancellation and authenticator errors are both reported as
								// "cancel". Any other exception is printed and reported with a
								// null token.
								mErrorCode = "cancel"; mErrorString = "用户取消";
								listener.onFinished(false, mErrorCode);
							} 
							catch (AuthenticatorException e) 
							{
								mErrorCode = "cancel"; mErrorString = "用户取消";
								listener.onFinished(false, mErrorCode);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
								mErrorCode = ""; mErrorString = e.toString();
								listener.onFinished(false, null);
							}
						}
					}, null);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					mErrorCode = ""; mErrorString = e.toString();
					listener.onFinished(false, null);
				}				
			}
		}.start();
	}
	
	/**
	 * Online only means an account of this type exists on the device; no server check is made.
	 */
	public static int getStatus(Context context)
	{
		return (getAccount(context) == null) ? LENOVOUSER_OFFLINE : LENOVOUSER_ONLINE;
	}

	/**
	 * Name of the first Lenovo account, or null when there is none.
	 */
	public static String getUserName(Context context)
	{
		Account lAccount = getAccount(context);
		return (lAccount == null) ? null : lAccount.name;
	}
}
