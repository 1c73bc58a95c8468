package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Asks the account server to reset the password of an account: the user gives the account name
 * and the code of the captcha shown; the server then sends the reset by mail or message.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText mAccountEdit;
	private EditText mVerifyCodeEdit;
	private ImageView mVerifyImage;
	private TextView mError;
	private String mVerifyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "forget"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(this, "layout", "title"));
		mAccountEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_edit_account"));
		mVerifyCodeEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_edit_verifycode"));
		mVerifyImage = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_image_verify"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_text_error"));
		Button reset = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_button_reset"));
		reset.setOnClickListener(this);
		mVerifyImage.setOnClickListener(this);
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			mAccountEdit.setText(username);
		}
		refreshVerifyImage();
	}

	private void refreshVerifyImage() {
		new Thread() {
			@Override
			public void run() {
				Bitmap image = null;
				try {
					image = ToolUtil.getVerifyImage(ForgetPasswordActivity.this, "ForgetPasswordActivity");
				} catch (PException e) {
				}
				final Bitmap bitmap = image;
				final String verifyId = ToolUtil.getVerifyId();
				runOnUiThread(new Runnable() {
					public void run() {
						if (bitmap != null) {
							mVerifyId = verifyId;
							mVerifyImage.setImageBitmap(bitmap);
						} else {
							mVerifyImage.setImageResource(PsLoginActivity.getIdentifier(
									ForgetPasswordActivity.this, "drawable", "verify_failed"));
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mVerifyImage) {
			refreshVerifyImage();
			return;
		}
		final String account = mAccountEdit.getText().toString().trim();
		final String code = mVerifyCodeEdit.getText().toString().trim();
		if (account.length() == 0) {
			mError.setText(PsLoginActivity.getIdentifier(this, "string", "forget_error1"));
			return;
		}
		if (code.length() == 0) {
			mError.setText(PsLoginActivity.getIdentifier(this, "string", "forget_error2"));
			return;
		}
		mError.setText("");
		final ProgressDialog dialog = new ProgressDialog(this);
		PsLoginActivity.showDialog(this, dialog,
				getString(PsLoginActivity.getIdentifier(this, "string", "forget_progess")));
		new Thread() {
			@Override
			public void run() {
				final int rc = PsUserServerToolkitL.forgetPassword(ForgetPasswordActivity.this,
						account, mVerifyId, code);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (rc == 0) {
							setContentView(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this,
									"layout", "forgetsuccess"));
						} else {
							mError.setText(PsLoginActivity.getIdentifier(ForgetPasswordActivity.this,
									"string", "forget_failure"));
							refreshVerifyImage();
						}
					}
				});
			}
		}.start();
	}
}
