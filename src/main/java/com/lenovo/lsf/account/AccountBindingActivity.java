/*
 * Links a third-party social sign-in to a user account, either from a typed account name and
 * password or through a one-key flow that registers the phone by SMS. onCreate copies the
 * third-party tokens and display data from the launching intent, and initViews picks which panels
 * show from SIM readiness and the incoming username. onClick sends the confirm button to the
 * one-key path or to input checks. The one-key path sends an SMS and polls on a worker thread,
 * then hands the number and password to MyHandler, which calls startBinding(true); the manual path
 * calls startBinding(false) directly. The oneKey, isBindAnother, isTimeout and mDeadFlag fields
 * carry state between these callbacks and threads.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AccountBindingActivity extends Activity implements android.view.View.OnClickListener {

	final private static String TAG = "AccountBindingActivity";
	final private static int DIALOG_LOGIN_FAILURE = 1;
	/**
	 * Passed with every analytics setParam call under the key "SPECIAL_TOKEN" before pause, resume
	 * and event tracking.
	 */
	final private static String SPECIAL_TOKEN = "YOUR_SPECIAL_TOKEN";

	/**
	 * Copied from the launching intent in onCreate and passed to the bind request in startBinding;
	 * username and password are later overwritten by the input fields or by the one-key result.
	 */
	String appkey;
	String accesstoken;
	String refreshtoken;
	String oauthversion;
	String screenname;
	String tid;
	String username;
	String password;
	String thirdName;
	String thirdDes;
	/**
	 * Only read when a username came in the intent: "0" shows the account panel with the name as
	 * fixed text, while any other value or null shows the input form with the name prefilled and
	 * locked.
	 */
	private String existed;

	EditText mAccountEdit;
	EditText mPasswordEdit;

	private LinearLayout mErrorLinearLayout;
	private LinearLayout mAccountLinearLayout;
	private LinearLayout mAccountInputLinearLayout;
	private LinearLayout mBindingAnotherLayout;

	private TextView mError;
	private TextView mBinging_account_name;
	private TextView mBinging_account_description;
	private TextView mBinging_account_input_description;
	private TextView accountBindingWelcome;
	private TextView mBingingAcitivities;
	private TextView mBingingAcitivitiesDetails;
	private TextView mBindingForgetpwd;
	private TextView mBindingAnother;

	/**
	 * When true, the confirm button starts the SMS one-key flow instead of reading the input
	 * fields; set from SIM readiness in initViews and onBackPressed, cleared by "bind another".
	 */
	boolean oneKey = false;

	MyHandler myHandler;
	/**
	 * Written by MyHandler on the main thread when the timeout message arrives and read by the
	 * polling worker on each pass, so it is volatile for the worker to see the change.
	 */
	volatile boolean isTimeout = false;
	/**
	 * Set by the polling thread from the fourth field of the one-key result; when false,
	 * startBinding's success path stores the one-key password.
	 */
	boolean isPasswordSet = true;

	/**
	 * The polling code posts and removes the literal what value 1, which matches this constant.
	 */
	private final int MSG_TIMEOUT = 1;
	private final int MSG_STARTBINDING = 2;
	private String profileimageurl;
	private String acitivities;
	private ImageView mPhoto;
	private String url1 = "http://www.d5qq.com/uploads/allimg/101203/01001LU7-3.jpg";

	private String url2 = "http://data.qyu.cn/file/fzl/photo/201103/2aa996dd2b85dac0c8e879bce6faf8c8.jpg";
	private String revealScreenname;
	/**
	 * Taken from the intent; when non-null, a successful bind also fetches login data for it
	 * before finishing. Being static, it is shared by every instance of this activity.
	 */
	static String rid = null;
	/**
	 * True after the user taps "bind another", so back returns to the account panel instead of
	 * closing the activity.
	 */
	private boolean isBindAnother = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "account_binding"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(this, "layout", "title"));
		Log.d(TAG, "onCreate");

		// Any extra may be absent; a null username, existed, revealScreenname or profileimageurl
		// each selects a different layout or skips a step below.
		Intent intent = getIntent();
		appkey = intent.getStringExtra("appkey");
		accesstoken = intent.getStringExtra("accesstoken");
		refreshtoken = intent.getStringExtra("refreshtoken");
		oauthversion = intent.getStringExtra("oauthversion");
		screenname = intent.getStringExtra("screenname");
		tid = intent.getStringExtra("tid");
		username = intent.getStringExtra("email");
		thirdName = intent.getStringExtra("name");
		thirdDes = intent.getStringExtra("thirddesc");
		existed = intent.getStringExtra("existed");
		profileimageurl = intent.getStringExtra("profileimageurl");
		acitivities = intent.getStringExtra("otherInfo");
		revealScreenname = intent.getStringExtra("reveal_ScreenName");

		rid = intent.getStringExtra("rid");

		// Created on the main thread, so its timeout and start-binding messages are handled on the
		// UI thread, where views can be changed.
		myHandler = new MyHandler();
		initViews();
		// The avatar loads off the main thread; without a URL the image view keeps its layout
		// default.
		if (profileimageurl != null)
			new GetPhotoTask().execute(profileimageurl);

	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
				SPECIAL_TOKEN);
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
				SPECIAL_TOKEN);
		AnalyticsTracker.getInstance().trackResume(this);
		// Clears any error left from an earlier attempt whenever the screen returns to the
		// foreground.
		hideErrorMessage();
	}

	@Override
	protected void onDestroy() {
		// Set before the superclass call so worker callbacks that arrive afterwards skip touching
		// dialogs and views.
		mDeadFlag = true;
		super.onDestroy();
	}

	/**
	 * Resolves every view by name through PsLoginActivity.getIdentifier at run time, then shows
	 * one of three layouts: the one-key panel when a SIM is ready, the account panel or the locked
	 * input form when a username came in, or the empty input form otherwise.
	 */
	private void initViews() {
		mAccountLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_layout"));
		mAccountInputLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_input_layout"));
		mBindingAnotherLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_another_layout"));
		mBindingAnotherLayout.setOnClickListener(this);
		accountBindingWelcome = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_welcome"));
		mBinging_account_name = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binging_account_name"));
		mBinging_account_description = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_description"));
		mBinging_account_input_description = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_input_textview"));
		mBingingAcitivities = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_acitivities"));
		mBingingAcitivitiesDetails = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_acitivities_details"));
		mBindingAnother = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_another"));
		mBindingAnother.setOnClickListener(this);
		mBindingForgetpwd = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_text_forgetpwd"));
		mBindingForgetpwd.setOnClickListener(this);
		mAccountEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_edit_account"));
		mPasswordEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_edit_password"));
		// The revealed screen name wins when present; otherwise the plain screen name is the
		// greeting.
		accountBindingWelcome.setText(revealScreenname == null ? screenname
				: revealScreenname);
		mPhoto = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "photo"));
		if (PsLoginActivity.isSimReady(this)) {
			oneKey = true;
			mBindingAnotherLayout.setVisibility(View.VISIBLE);
			mAccountLinearLayout.setVisibility(View.VISIBLE);
			mAccountInputLinearLayout.setVisibility(View.GONE);
			mBinging_account_name.setText(PsLoginActivity.getIdentifier(this,
					"string", "binding_account_phone_num"));
			String actName;
			// The description names the qq resource only when thirdName is exactly "qqsns"; null
			// or any other value, including "sina", uses the sina resource.
			if (thirdName != null && thirdName.equals("qqsns")) {
				actName = getString(PsLoginActivity.getIdentifier(this,
						"string", "binding_account_name_qq"));
			} else {
				actName = getString(PsLoginActivity.getIdentifier(this,
						"string", "binding_account_name_sina"));
			}
			mBinging_account_description.setText(
					getResources().getString(PsLoginActivity.getIdentifier(this,
							"string", "account_binding_description"),
							actName));
		} else {
			if (username != null) {
				// Example: existed "0" shows the name as fixed text with the "bind another" link,
				// while existed "1" or null puts the name into a disabled field so only the
				// password can be typed.
				if (existed != null && "0".equals(existed)) {
					mAccountLinearLayout.setVisibility(View.VISIBLE);
					mBindingAnotherLayout.setVisibility(View.VISIBLE);
					mAccountInputLinearLayout.setVisibility(View.GONE);
					mBinging_account_name.setText(username);
				} else {
					mAccountLinearLayout.setVisibility(View.GONE);
					mBindingAnotherLayout.setVisibility(View.GONE);
					mAccountEdit.setText(username);
					mAccountEdit.setEnabled(false);
					String actName;
					if (thirdName != null && thirdName.equals("qqsns")) {
						actName = getString(PsLoginActivity.getIdentifier(this,
								"string", "binding_account_name_qq"));
					} else {
						actName = getString(PsLoginActivity.getIdentifier(this,
								"string", "binding_account_name_sina"));
					}
					mBinging_account_description
							.setText(getResources().getString(
									PsLoginActivity.getIdentifier(this,
											"string",
											"account_binding_description"),
											actName));
					mBinging_account_input_description.setText(getResources()
							.getString(
									PsLoginActivity
											.getIdentifier(
													this,
													"string",
													"account_binding_exists_account_description"),
													actName));
				}
			} else {
				mAccountInputLinearLayout.setVisibility(View.VISIBLE);
				mAccountLinearLayout.setVisibility(View.GONE);
				mBindingAnotherLayout.setVisibility(View.GONE);
			}
			// Every branch without a ready SIM uses the manual path, so the confirm button reads
			// the input fields.
			oneKey = false;
		}

		mErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "layout_error"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "text_error"));
		// The error text starts detached; showErrorMessage re-adds it and hideErrorMessage removes
		// it, so it shows by being in the layout rather than by visibility.
		mErrorLinearLayout.removeView(mError);

		Button loginBtn = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_ok"));
		loginBtn.setOnClickListener(this);
	}

	private void showErrorMessage(int resId) {
		// Removing first keeps the view from being added a second time, which Android rejects
		// because a view can have only one parent; removing a view that is not a child does
		// nothing.
		mErrorLinearLayout.removeView(mError);
		mError.setText(resId);
		mErrorLinearLayout.addView(mError);
	}

	private void showErrorMessage(String error) {
		mErrorLinearLayout.removeView(mError);
		mError.setText(error);
		mErrorLinearLayout.addView(mError);
	}

	/**
	 * Read by the binding worker and by runnables it posts; once onDestroy sets it, they skip
	 * dismissing the dialog and showing errors.
	 */
	volatile boolean mDeadFlag = false;

	/**
	 * Runs the bind request for the current fields on a new thread. A result whose first three
	 * characters are "USS" is an error code: analytics logs a failure and a UI runnable maps the
	 * code to a message. Any other result is success: analytics logs it, the one-key password may
	 * be stored, and the activity finishes.
	 */
	final void startBinding(final boolean onekey) {
		// Only the manual path tracks its click here; the one-key click is tracked in onClick
		// before the SMS is sent.
		if (onekey == false) {
			if (thirdName != null && thirdName.equals("qqsns")) {

				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_login",
						PsLoginActivity.isEmaiName(username) ? "clk_login_qq_bind_email"
								: "clk_login_qq_bind_phone", username, 0);
			} else if (thirdName != null && thirdName.equals("sina")) {
				AnalyticsTracker.getInstance().trackEvent(
						"lenovoid_login",
						PsLoginActivity.isEmaiName(username) ? "clk_login_sina_bind_email"
								: "clk_login_sina_bind_phone", username, 0);
			}
		}
		final String mProgressDescription = getResources().getString(
				PsLoginActivity.getIdentifier(this, "string",
						"account_binding_progress_description"));
		// The progress dialog shows before the worker starts and is dismissed on each result path
		// unless the activity is already destroyed.
		final ProgressDialog dialog = new ProgressDialog(this);
		PsLoginActivity.showDialog(this, dialog, mProgressDescription);
		// The toast is built on the UI thread so the worker only sets its text and shows it later.
		final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		new Thread() {
			public void run() {
				final String result = PsUserServerToolkitL.bindingThirdPartyAccount(AccountBindingActivity.this, username,
						password, appkey, accesstoken, refreshtoken,
						oauthversion, screenname, tid, thirdName,
						thirdDes, onekey);
				Log.d(TAG, "HHHHHHHHHHHHH startBinding  result = " + result );

				// Case-insensitive check of the first three characters: "USS-0101" takes the error
				// branch, while a reply not starting with USS counts as success.
				if (result.substring(0, 3).equalsIgnoreCase("USS")) {
					// Each failure is logged twice, once as a plain click event and once under a
					// category built from that event name with "error_" plus the code as the
					// action, so counts and reasons are both recorded.
					if (onekey == true) {
						if (thirdName != null && thirdName.equals("qqsns")) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker
									.getInstance()
									.trackEvent(
											"lenovoid_login",
											"clk_login_qq_bind_phone_onekey_r_f",
											null, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker
									.getInstance()
									.trackEvent(
											"lenovoid_"
													+ "clk_login_qq_bind_phone_onekey_r_f",
											"error_" + result, username, 0);
						} else if (thirdName != null
								&& thirdName.equals("sina")) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_login",
									"clk_login_sina_bind_phone_onekey_r_f",
									null, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker
									.getInstance()
									.trackEvent(
											"lenovoid_"
													+ "clk_login_sina_bind_phone_onekey_r_f",
											"error_" + result, username, 0);
						}
					} else {
						if (thirdName != null && thirdName.equals("qqsns")) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker.getInstance()
									.trackEvent(
											"lenovoid_login",
											PsLoginActivity
													.isEmaiName(username) ? "clk_login_qq_bind_email_r_f"
													: "clk_login_qq_bind_phone_r_f",
											username, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_"
											+ (PsLoginActivity
													.isEmaiName(username) ? "clk_login_qq_bind_email_r_f"
													: "clk_login_qq_bind_phone_r_f"),
									"error_" + result, username, 0);
						} else if (thirdName != null
								&& thirdName.equals("sina")) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker.getInstance()
									.trackEvent(
											"lenovoid_login",
											PsLoginActivity
													.isEmaiName(username) ? "clk_login_sina_bind_email_r_f"
													: "clk_login_sina_bind_phone_r_f",
											username, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", SPECIAL_TOKEN);
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_"
											+ (PsLoginActivity
													.isEmaiName(username) ? "clk_login_sina_bind_email_r_f"
													: "clk_login_sina_bind_phone_r_f"),
									"error_" + result, username, 0);
						}
					}
					// Mapping the code touches views, so it runs on the UI thread, and the
					// runnable checks mDeadFlag again because the activity can be destroyed
					// between posting and running.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mDeadFlag == false) {
								// "USS-0100" and "USS-0103" refocus the account field and
								// "USS-0101" the password field; "USS-0110" and "USS-0999" use a
								// short toast instead of the inline error; any code not listed
								// opens the retry dialog.
								if (result.equalsIgnoreCase("USS-0100")) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error7"));
									mAccountEdit.requestFocus();
								} else if (result.equalsIgnoreCase("USS-0101")) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error2"));
									mPasswordEdit.requestFocus();
								} else if (result.equalsIgnoreCase("USS-0103")) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"lenovouser_login_error1"));
									mAccountEdit.requestFocus();
								} else if (result.equalsIgnoreCase("USS-0151")) {
									showErrorMessage(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error6"));
								} else if (result.equalsIgnoreCase("USS-0111")) {
									showErrorMessage(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error8"));
								} else if (result.equalsIgnoreCase("USS-0105")) {
									showErrorMessage(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_error3"));
								} else if (result.equalsIgnoreCase("USS-0110")) {
									Toast.makeText(
											AccountBindingActivity.this,
											getResources()
													.getString(
															PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_onekey_imeiinvalid")),
															Toast.LENGTH_SHORT)
											.show();
								} else if (result.equalsIgnoreCase("USS-0999")) {
									Toast.makeText(
											AccountBindingActivity.this,
											getResources().getString(
													PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "psauthen_text20")),
													Toast.LENGTH_SHORT)
											.show();
								} else if (result.equalsIgnoreCase("USS-0193")) {
									showErrorMessage(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "account_binding_error"));
								} else if (result.equalsIgnoreCase("USS-0194")) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"account_has_binding_antheor"));
								} else if (result.equalsIgnoreCase("USS-0195")) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													AccountBindingActivity.this,
													"string",
													"thirdaccount_has_binding_antheor_lenovoid"));
								} else {
									showDialog(DIALOG_LOGIN_FAILURE);
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					});
					if (mDeadFlag == false) {
						dialog.dismiss();
					}

				} else {
					if (onekey == true) {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", SPECIAL_TOKEN);
						if (thirdName != null && thirdName.equals("qqsns")) {
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_login",
									"clk_login_qq_bind_phone_onekey_r_s",
									username, 0);
						} else if (thirdName != null
								&& thirdName.equals("sina")) {
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_login",
									"clk_login_sina_bind_phone_onekey_r_s",
									username, 0);
						}
					} else {
						AnalyticsTracker.getInstance().setParam(5,
								"SPECIAL_TOKEN", SPECIAL_TOKEN);
						if (thirdName != null && thirdName.equals("qqsns")) {
							AnalyticsTracker.getInstance()
									.trackEvent(
											"lenovoid_login",
											PsLoginActivity
													.isEmaiName(username) ? "clk_login_qq_bind_email_r_s"
													: "clk_login_qq_bind_phone_r_s",
											username, 0);
						} else if (thirdName != null
								&& thirdName.equals("sina")) {
							AnalyticsTracker.getInstance()
									.trackEvent(
											"lenovoid_login",
											PsLoginActivity
													.isEmaiName(username) ? "clk_login_sina_bind_email_r_s"
													: "clk_login_sina_bind_phone_r_s",
											username, 0);
						}
					}
					// Only the one-key path clears this flag, so only a one-key password is stored
					// on success.
					if (isPasswordSet == false) {
						PsPushUserData.setValue(AccountBindingActivity.this,
								"LenovoUser",
								"onkey", password);
					}
					// With a rid, login data is fetched before finishing; a reply starting with
					// "USS" is an error, and substring(5) drops the first five characters, so
					// "USS-0101" passes "101" to PsErrorInfo.getErrorString and the activity stays
					// open.
					if (rid != null) {
						String stData = PsUserServerToolkitL
								.getStData(AccountBindingActivity.this, rid);
						if (mDeadFlag == false) {
							dialog.dismiss();
						}
						// get the result of login
						if (stData.substring(0, 3).equalsIgnoreCase("USS")) {
							String err = PsErrorInfo.getErrorString(
									AccountBindingActivity.this, stData.substring(5));
							toast.setText(err);
							toast.show();
						} else {
							// save user info here
							PsPushUserData.setValue(AccountBindingActivity.this,
									"DataCache",
									"UserName", username);
							finish();
						}
					} else {
						// Without a rid the bind alone counts as login: a success toast shows, the
						// username is cached and the activity closes.
						if (mDeadFlag == false) {
							dialog.dismiss();
						}
						toast.setText(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_text7"));
						toast.show();
						// save user info here
						PsPushUserData.setValue(AccountBindingActivity.this,
								"DataCache",
								"UserName", username);
						finish();
					}
				}
			}
		}.start();
	}

	/**
	 * Activity creates this dialog once for showDialog and caches it; retry reruns startBinding
	 * with the current oneKey value and fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DIALOG_LOGIN_FAILURE == id) {
			String message = null;
			message = getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_networkfailure"));
			dialog = new AlertDialogBuilder(this)
			.setTitle(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_failuret"))
			.setMessage(message)
			.setPositiveButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_retry"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					startBinding(oneKey);
				}
			}).setNegativeButton(
					PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_cancel"),
					null).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * On a worker thread, fetches an SMS body and recipient numbers, sends the SMS, then polls
	 * once a second for the registration result until an answer, an error or the 90-second timeout
	 * ends the loop.
	 */
	private void startOneKeyAccountBindingProgress() {
		final ProgressDialog m_spdProgProcess = new ProgressDialog(this);
		PsLoginActivity
		.showDialog(
				this,
				m_spdProgProcess,
				getString(PsLoginActivity.getIdentifier(this, "string",
		"login_string_sendrequest")));
		new Thread() {
			public void run() {
				try {

					ToolUtil.OneKeyInfo info = ToolUtil
							.getOneKeyRegisterDataNew(getApplicationContext());
					// An empty body or an empty number list stops the flow after dismissing the
					// progress dialog; the "USS-0190" branch and the other branch do the same
					// thing.
					if (info.getSendBody().equals("")
							|| info.getNumberSendList().size() <= 0) {
						String errMsg = info.getErrorMessage();
						Log.d(TAG,
								"One Key Login: get key value from server error!"
										+ "--" + errMsg);
						if ("USS-0190".equals(errMsg)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									m_spdProgProcess.dismiss();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									m_spdProgProcess.dismiss();
								}
							});
						}
						return;
					}
					ToolUtil.sendMessage(AccountBindingActivity.this,
							info.getSendBody(), info.getNumberSendList());

					// What value 1 is MSG_TIMEOUT; after 90000 ms, which is 90 seconds, MyHandler
					// sets isTimeout and the next pass of the loop exits.
					myHandler.sendEmptyMessageDelayed(1, 90000);
					isTimeout = false;
					// poll the server once a second until a result arrives or the timeout message fires
					while (true) {
						if (isTimeout) {
							m_spdProgProcess.dismiss();
							return;
						}

						sleep(1000);

						String result = ToolUtil
								.getOneKeyRegisterResultNew(
										getApplicationContext(),
										ToolUtil.oneKeyInfo.getQueryMessage());
						// A null reply dismisses the dialog, cancels the pending timeout on the UI
						// thread and stops polling.
						if (result == null) {
							m_spdProgProcess.dismiss();
							Log.i(TAG, "Uss Exception");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									myHandler.removeMessages(1);
								}
							});
							return;
						}
						// A reply starting with "USS-0" is a server error; it falls through to the
						// end of the loop body, which cancels the timeout and returns.
						if (result.startsWith("USS-0")) {
							Log.i(TAG, "Uss Exception");
							m_spdProgProcess.dismiss();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
						} else {
							// The reply is colon-separated: field 0 becomes the username, field 2
							// is the status and field 3 says whether a password is set. Example:
							// "N:x:-1:0" polls again, while "N:x:1:0" starts binding with
							// isPasswordSet false.
							String[] resultString = result.split(":");
							int queryResult = Integer.valueOf(resultString[2]);
							switch (queryResult) {
							case -2:// server reply failed
								m_spdProgProcess.dismiss();
								Log.d(TAG, "register progress at server failed");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
								break;
							case -1:// no result yet, query again
								Log.d(TAG, "retry 1s later");
								// Only status -1 skips the timeout removal and return at the end
								// of the body, so it is the only case that keeps polling.
								continue;
							case 0:
							case 1:
							case 2:
								m_spdProgProcess.dismiss();
								Message msg = myHandler.obtainMessage();
								Bundle data = new Bundle();
								data.putCharSequence("username", resultString[0]);
								data.putCharSequence("password", info.getPassword());
								// A field 3 of "0" in any case marks the password as not set; any
								// other value counts as set.
								if (resultString[3] != null
										&& resultString[3].equalsIgnoreCase("0")) {
									data.putCharSequence("isPasswordSet", "false");
									// The field is set here as well as in the bundle because
									// startBinding reads the field, not the bundle value.
									isPasswordSet = false;
								} else {
									data.putCharSequence("isPasswordSet", "true");
									isPasswordSet = true;
								}
								msg.setData(data);
								// The result goes to the handler so startBinding(true) runs on the
								// main thread, where it builds the dialog and toast.
								msg.what = MSG_STARTBINDING;
								myHandler.sendMessage(msg);
								break;
							default:
								break;
							}
						}
						// Every outcome other than status -1 ends here: the timeout is cancelled
						// and the worker returns.
						myHandler.removeMessages(1);
						Log.d(TAG, "getOneKeyRegisterResult=" + result);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Bound to the main thread in onCreate; turns the polling thread's timeout and result messages
	 * into UI work.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN",
						SPECIAL_TOKEN);
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
						"clk_login_onekey_query_sms_timeout", null, 0);
				// The worker sees this on its next pass, dismisses the progress dialog and
				// returns.
				isTimeout = true;
				showErrorMessage(getResources()
						.getString(
								PsLoginActivity
										.getIdentifier(
												AccountBindingActivity.this,
												"string",
												"register_time_out")));
				break;
			case MSG_STARTBINDING:
				Bundle data = msg.getData();
				// The one-key number and password replace the current fields; the number is also
				// written to Settings.System under a fixed key before binding starts.
				username = data.getString("username");
				password = data.getString("password");
				// This local only feeds the log line; the field of the same name was already set
				// by the worker.
				String isPasswordSet = data.getString("isPasswordSet");
				Log.d(TAG, "username " + username
						+ " isPasswordSet " + isPasswordSet);
				Settings.System.putString(AccountBindingActivity.this
						.getContentResolver(),
						"lenovo_phone_number_tag",
						username);

				startBinding(true);
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// After "bind another", back restores the account panel instead of closing; oneKey returns
		// to true only if a SIM is still ready and otherwise stays false.
		if (isBindAnother) {
			hideErrorMessage();
			mAccountInputLinearLayout.setVisibility(View.GONE);
			mAccountLinearLayout.setVisibility(View.VISIBLE);
			mBindingAnotherLayout.setVisibility(View.VISIBLE);
			if (PsLoginActivity.isSimReady(this)) {
				oneKey = true;

			}
			isBindAnother = false;
		} else
			super.onBackPressed();
	}
	private void hideErrorMessage() {
		mErrorLinearLayout.removeView(mError);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Ids are resolved by name at run time, so the branches compare with if-else rather than a
		// switch.
		if (id == PsLoginActivity.getIdentifier(this, "id",
		"account_binding_ok")) {
			if (oneKey) {
				// Airplane mode blocks the SMS flow; the duration 1 is the value of
				// Toast.LENGTH_LONG.
				if (PsLoginActivity.isAirplaneModeOn(this)) {
					Toast.makeText(
							this,
							getResources()
							.getString(
									PsLoginActivity
									.getIdentifier(
											AccountBindingActivity.this,
											"string",
											"onekey_airplanemode")),
											1).show();

				} else {
					AnalyticsTracker.getInstance().setParam(5,
							"SPECIAL_TOKEN", SPECIAL_TOKEN);
					if (thirdName != null && thirdName.equals("qqsns")) {
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_login",
								"clk_login_qq_bind_phone_onekey", null, 0);
					} else if (thirdName != null && thirdName.equals("sina")) {
						AnalyticsTracker.getInstance().trackEvent(
								"lenovoid_login",
								"clk_login_sina_bind_phone_onekey", null, 0);
					}

					startOneKeyAccountBindingProgress();
				}
			} else {
				// Checks run in order and stop at the first failure: empty account, empty
				// password, an account with no "@" whose length is not 11, then a password outside
				// 4 to 20 characters. Example: "abcdefghij" fails the account check, while "a@b"
				// passes it.
				username = mAccountEdit.getText().toString();
				password = mPasswordEdit.getText().toString();
				Log.d(TAG, "username === " + username);
				if (username.length() == 0) {
					showErrorMessage(getResources().getString(
							PsLoginActivity.getIdentifier(this, "string",
					"lenovouser_login_error5"))); 
					mAccountEdit.requestFocus();
				} else if (password.length() == 0) {
					showErrorMessage(getResources().getString(
							PsLoginActivity.getIdentifier(this, "string",
					"lenovouser_login_error4")));
					mPasswordEdit.requestFocus();
				} else if (! username.contains("@") && username.length() != 11) {
					showErrorMessage(getResources().getString(
							PsLoginActivity.getIdentifier(this, "string",
									"lenovouser_login_error7")));
					mAccountEdit.requestFocus();
				} else if (password.length() < 4 || password.length() > 20) {
					showErrorMessage(getResources().getString(
							PsLoginActivity.getIdentifier(this, "string",
									"lenovouser_register_error3")));
					mPasswordEdit.requestFocus();
				} else {
					startBinding(false);
				}
			}
		} else if (id == PsLoginActivity.getIdentifier(this, "id", "binding_text_forgetpwd")) {
			// The typed account name and an isBinding flag go to the reset screen so it can
			// prefill the name.
			Intent i = new Intent(this, ForgetPasswordActivity.class);
			i.putExtra("username", mAccountEdit.getText().toString());
			i.putExtra("isBinding", true);
			startActivity(i);
		} else if (id == PsLoginActivity.getIdentifier(this, "id", "binding_another")) {
			// Switches to the empty input form and turns off one-key, so the next confirm reads
			// the fields; isBindAnother lets back undo this.
			hideErrorMessage();
			mAccountInputLinearLayout.setVisibility(View.VISIBLE);
			mAccountLinearLayout.setVisibility(View.GONE);
			mBindingAnotherLayout.setVisibility(View.GONE);
			mAccountEdit.setText("");
			mPasswordEdit.setText("");
			oneKey = false;
			isBindAnother = true;
		}
	}

	/**
	 * Downloads the first URL's image on a background thread and sets it on the main thread only
	 * when decoding produced a bitmap.
	 */
	private class GetPhotoTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Log.d(TAG, "doInBackground");
			return getImage(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.d(TAG, "onPostExecute : result === " + result);
			if (result != null) {
				mPhoto.setImageBitmap(result);
			}
		}
	}

	/**
	 * Returns null on any IOException; otherwise returns whatever BitmapFactory.decodeStream
	 * gives, which is null for data it cannot decode. The stream is closed and an HTTP connection
	 * disconnected in finally blocks, even when reading fails.
	 */
	private static Bitmap getImage(String url) {
		try {
			Bitmap mBitmap;
			URL imgUrl = new URL(url);
			URLConnection conn = imgUrl.openConnection();
			try {
				// For HTTP, header field 0 is the status line, such as "HTTP/1.1 200 OK"; a line
				// without "200" is only logged and the body is still read.
				String responseMessage = conn.getHeaderField(0);
				if (responseMessage.indexOf("200") < 0) {
					Log.d(TAG, "getPhoto error\uff1a" + responseMessage);
				}
				InputStream in = conn.getInputStream();
				try {
					mBitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}
			return mBitmap;
		} catch (IOException e) {
			Log.d(TAG, "getImage  ");
			return null;
		}
	}

}
