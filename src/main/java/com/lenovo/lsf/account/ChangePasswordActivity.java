/*
 * Lets the user either change an existing password (old, new and confirm fields) or set a first
 * one (new and confirm only), chosen by the isPasswordSet intent extra. In set mode the value
 * stored under "onkey" is sent as the old password. onClick runs one of two validators, which fill
 * the shared OldPassword and NewPassword fields; startChangeProgress then sends those to the
 * server on a worker thread and posts the outcome back to the UI thread. A keyboard listener and
 * MyHandler scroll the form so the first password field stays in view.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private final String TAG = "ChangePasswordActivity";
	private EditText OldPasswordEdit, NewPasswordEdit, NewPasswordAgainEdit;
	private Button ChangeButton;
	private TextView Title, mError;
	private RelativeLayout OldPasswordLayout;
	private LinearLayout ErrorLinearLayout, PasswordLinearLayout;
	private ScrollView chageScrollView;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SUCCESS = 0;
	private static final int DIALOG_FAILURE = 1;
	/**
	 * Filled by the validators and read again by the failure dialog's retry button, so a retry
	 * resends the last validated pair.
	 */
	String OldPassword, NewPassword;
	/**
	 * Set in onDestroy; the worker thread checks it before touching the progress dialog or posting
	 * UI work.
	 */
	boolean mDeadFlag = false;
	/**
	 * Read from stored user data only in set mode, and copied into OldPassword by
	 * isSetPasswordValid.
	 */
	private static String OnekeyPassword;
	/**
	 * Application context assigned in onCreate; the views, validators, worker threads and handler
	 * use it for every resource lookup and stored-data call, so it must be set before initViews
	 * runs.
	 */
	static Context con;
	MyHandler mHandler;
	/**
	 * True selects change mode; the intent extra defaults to true when absent.
	 */
	static boolean isPasswordSet;
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;
	private KeyboardLayout changeLayout;
	int oldOrientation = -1;
	/**
	 * Cached top offset of the content frame; zero or less means it has not been measured yet.
	 */
	private int topHeight = 0;

	/**
	 * Measures how far the content frame sits below the window top, e.g. under the custom title
	 * bar, and caches it in topHeight.
	 */
	private int getTopHeight() {
		topHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		return topHeight;
	}

	/**
	 * Detaches the error view instead of hiding it; showErrorMessage adds it back.
	 */
	private void hideErrorMessage() {
		ErrorLinearLayout.removeView(mError);
	}

	/**
	 * Views are found by resource name at runtime; isChange false switches the form to set mode.
	 */
	private void initViews(boolean isChange) {
		changeLayout = (KeyboardLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_keyboardLayout"));
		chageScrollView = (ScrollView) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_scrollview"));
		ErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_error"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_text_error"));
		hideErrorMessage();

		PasswordLinearLayout = (LinearLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_password"));
		OldPasswordLayout = (RelativeLayout) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_layout_oldpassword"));
		Title = (TextView) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_text_changepassword"));
		OldPasswordEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_oldpassword"));
		NewPasswordEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_newpassword"));
		NewPasswordAgainEdit = (EditText) findViewById(PsLoginActivity
				.getIdentifier(con, "id", "change_edit_confirmpassword"));
		ChangeButton = (Button) findViewById(PsLoginActivity.getIdentifier(con,
				"id", "change_button_confirm"));
		ChangeButton.setOnClickListener(this);
		// Set mode drops the old-password row and relabels the button and title.
		if (!isChange) {
			PasswordLinearLayout.removeView(OldPasswordLayout);
			ChangeButton.setText(PsLoginActivity.getIdentifier(con, "string",
					"change_string_confirmset"));
			Title.setText(PsLoginActivity.getIdentifier(con, "string",
					"change_string_setpassword"));
			OnekeyPassword = PsPushUserData.getValue(
					ChangePasswordActivity.this, "LenovoUser", "onkey");
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a message, focuses
	 * the field and returns false. Example: old "abc" passes both blank checks, then fails the
	 * length rule (3 < 4), so the old field is cleared with the same message the new password
	 * gets.
	 */
	private boolean isChangePasswordValid() {
		hideErrorMessage();
		OldPassword = OldPasswordEdit.getText().toString();
		NewPassword = NewPasswordEdit.getText().toString();
		String confirmPass = NewPasswordAgainEdit.getText().toString();

		// Empty input and input made only of spaces get different messages.
		if (OldPassword.length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_oldpassword"));
			OldPasswordEdit.requestFocus();
			return false;
		} else if (OldPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"password_cannot_be_blank"));
			OldPasswordEdit.requestFocus();
			return false;
		}

		if (NewPassword.length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword"));
			NewPasswordEdit.requestFocus();
			return false;
		} else if (NewPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"password_cannot_be_blank"));
			NewPasswordEdit.requestFocus();
			return false;
		}

		// The confirm field is only checked for blankness here; its length is covered by the
		// equality test below.
		if (confirmPass.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword_senced"));
			NewPasswordAgainEdit.requestFocus();
			return false;
		}

		// Length must be 4 to 20 inclusive and is counted on the untrimmed text, so spaces count.
		if ((OldPassword.length() < 4) || (OldPassword.length() > 20)) {
			OldPasswordEdit.setText("");
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_error3"));
			OldPasswordEdit.requestFocus();
			return false;
		}

		if ((NewPassword.length() < 4) || (NewPassword.length() > 20)) {
			NewPasswordEdit.setText("");
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_error3"));
			NewPasswordEdit.requestFocus();
			return false;
		}

		// Exact comparison, so a trailing space in only one field fails.
		if (!NewPassword.equals(confirmPass)) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_error2"));
			NewPasswordAgainEdit.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Same rules as change mode minus the old field; an empty or all-space new password gets one
	 * shared message here.
	 */
	private boolean isSetPasswordValid() {
		hideErrorMessage();
		NewPassword = NewPasswordEdit.getText().toString();
		OldPassword = OnekeyPassword;
		String confirmPass = NewPasswordAgainEdit.getText().toString();
		if (NewPassword.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword"));
			NewPasswordEdit.requestFocus();
			return false;
		}
		if (confirmPass.trim().length() == 0) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"change_string_please_input_newpassword_senced"));
			NewPasswordAgainEdit.requestFocus();
			return false;
		}

		if ((NewPassword.length() < 4) || (NewPassword.length() > 20)) {
			NewPasswordEdit.setText("");
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_error3"));
			NewPasswordEdit.requestFocus();
			return false;
		}
		if (!NewPassword.equals(confirmPass)) {
			showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
					"lenovouser_change_error2"));
			NewPasswordAgainEdit.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Takes a string resource id; removing first keeps addView from failing when the view is
	 * already attached.
	 */
	final void showErrorMessage(int errorCode) {
		ErrorLinearLayout.removeView(mError);
		mError.setText(errorCode);
		ErrorLinearLayout.addView(mError);
	}

	/**
	 * Shows a progress dialog, then does the server call off the UI thread.
	 */
	final void startChangeProgress(final String oldPasswd,
			final String newPasswd) {
		final ProgressDialog pd = new ProgressDialog(ChangePasswordActivity.this);
		PsLoginActivity.showDialog(this, pd, getResources().getString(
				PsLoginActivity.getIdentifier(con, "string",
						"lenovouser_forget_progess")));
		new Thread() {
			public void run() {
				// Blocking server call; a result of 0 means success.
				final int rc = PsUserServerToolkitL.setPasswdInfo(
						ChangePasswordActivity.this, oldPasswd, newPasswd);
				if (!mDeadFlag) {
					pd.dismiss();
					String username = PsPushUserData.getValue(con,
							"LenovoUser", "UserName");
					// Tracks success or failure separately for change and set mode; a failure also
					// logs the code, e.g. rc 101 gives the label "error_USS-0101".
					if (isPasswordSet) {
						if (rc == 0) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_changePwd", "clk_change_pwd_r_s",
									username, 0);
						} else {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_changePwd", "clk_change_pwd_r_f",
									username, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_clk_change_pwd_r_f",
									"error_USS-0" + rc, username, 0);
						}
					} else {
						if (rc == 0) {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_setPwd", "clk_set_pwd_r_s",
									username, 0);
						} else {
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_setPwd", "clk_set_pwd_r_f",
									username, 0);
							AnalyticsTracker.getInstance().setParam(5,
									"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
							AnalyticsTracker.getInstance().trackEvent(
									"lenovoid_clk_set_pwd_r_f",
									"error_USS-0" + rc, username, 0);
						}
					}
					// Everything below touches views, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (rc == 0) {
								// On success the stored ticket values, all st values and the
								// "onkey" value are deleted.
								PsPushUserData.delValue(con, "LenovoUser",
										"TgtData");
								PsPushUserData.delValue(con, "LenovoUser",
										"TgtDatattl");
								PsPushUserData.delValue(con, "LenovoUser",
										"TgtDatatime");
								PsPushUserData.delAllStValue(con);
								PsPushUserData.delValue(con, "LenovoUser",
										"onkey");
								// Fetches a fresh ticket with the stored user name and password on
								// its own thread, keeping the network call off the UI thread.
								new Thread() {
									public void run() {
										String uid = PsPushUserData.getValue(
												con, "LenovoUser", "UserName");
										String pw = PsPushUserData.getValue(
												con, "LenovoUser", "Password");
										PsUserServerToolkitL.RefreshTgt(con,
												uid, pw, false);
									}
								}.start();
								showDialog(DIALOG_SUCCESS);
							} else if (rc == 101) {
								showErrorMessage(PsLoginActivity.getIdentifier(
										con, "string",
										"lenovouser_change_error1"));
								OldPasswordEdit.requestFocus();
							} else if (rc == 170) {
								showErrorMessage(PsLoginActivity.getIdentifier(
										con, "string",
										"lenovouser_change_error3"));
								OldPasswordEdit.requestFocus();
							} else {
								showDialog(DIALOG_FAILURE);
							}

						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Read for analytics labels.
		String userName = PsPushUserData.getValue(con, "LenovoUser", "UserName");
		// Only the confirm button registers this listener; the id is resolved by name each click.
		if (v.getId() == PsLoginActivity.getIdentifier(con, "id",
				"change_button_confirm")) {
			if (isPasswordSet) {
				if (isChangePasswordValid()) {
					AnalyticsTracker.getInstance().setParam(5,
							"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_changePwd", "clk_change_pwd", userName,
							0);
					// Passes the fields the validator just filled.
					startChangeProgress(OldPassword, NewPassword);
				}
			} else {
				if (isSetPasswordValid()) {
					AnalyticsTracker.getInstance().setParam(5,
							"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_setPwd", "clk_set_pwd", userName, 0);
					startChangeProgress(OldPassword, NewPassword);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		con = getApplicationContext();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(con, "layout", "change"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(con, "layout", "title"));
		// Created on the UI thread, so its messages run there.
		mHandler = new MyHandler();
		isPasswordSet = getIntent().getBooleanExtra("isPasswordSet", true);
		Log.d(TAG, "is PasswordSet " + isPasswordSet);
		initViews(isPasswordSet);
		// When the keyboard appears, waits 500 ms for the layout to settle before scrolling.
		changeLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KEYBOARDSHOWN:
					mHandler.sendEmptyMessageDelayed(
							MSG_WAIT_FOR_SOFT_KEYBOARD, 500);
					break;
				case KEYBOARDHIDDEN:
					break;
				}
			}
		});

		oldOrientation = getResources().getConfiguration().orientation;
	}

	/**
	 * The framework builds each dialog once per id and reuses it on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_SUCCESS) {
			return new AlertDialogBuilder(this)
					.setMessage(PsLoginActivity.getIdentifier(con, "string",
							"lenovouser_change_success"))
					.setPositiveButton(PsLoginActivity.getIdentifier(con,
							"string", "lenovouser_btn_ok"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Closing the activity after success returns the user to the
									// previous screen.
									finish();
								}
							}).create();
		} else if (id == DIALOG_FAILURE) {
			String text = getString(PsLoginActivity.getIdentifier(con,
					"string", "lenovouser_change_failure"));
			return new AlertDialogBuilder(this)
					.setTitle(
							PsLoginActivity.getIdentifier(con, "string",
									"lenovouser_change_failuret"))
					.setMessage(text)
					.setPositiveButton(PsLoginActivity.getIdentifier(con,
							"string", "lenovouser_btn_retry"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Retries with the stored pair without revalidating the
									// fields.
									startChangeProgress(OldPassword,
											NewPassword);
								}
							}).setNegativeButton(

					PsLoginActivity.getIdentifier(con, "string",
							"lenovouser_btn_cancel"), null).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		// Raised before teardown so a still-running worker thread skips its UI work.
		mDeadFlag = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each resume and pause is reported to the analytics tracker.
		AnalyticsTracker.getInstance().setParam(5,
				"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
		AnalyticsTracker.getInstance().trackPause(this);
	}

	/** Called when the page resumes. */
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().setParam(5,
				"SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
		AnalyticsTracker.getInstance().trackResume(this);
	}

	/**
	 * Handles the delayed keyboard message on the UI thread.
	 */
	class MyHandler extends Handler {
		private MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WAIT_FOR_SOFT_KEYBOARD:
				// Measured lazily because the layout is not ready at onCreate.
				if (topHeight <= 0)
					topHeight = getTopHeight();
				// Example: field top at screen y 400, topHeight 75 and a detached error area of
				// height 0 give a scroll of 325 pixels.
				int[] location = { -1, -1 };
				if (isPasswordSet) {
					OldPasswordEdit.getLocationOnScreen(location);
				} else {
					NewPasswordEdit.getLocationOnScreen(location);
				}
				// Scroll the first visible password field to just below the error area
				chageScrollView.scrollBy(0, location[1] - topHeight
						- ErrorLinearLayout.getHeight());
				break;
			}
		}
	}
}
